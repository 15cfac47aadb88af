/*
 * Supplies one fragment per tab to a ViewPager. Each page is created on first request and kept in
 * an array, so later requests reuse the same instance. Page titles come from the tab entities.
 * Because destroyItem does nothing, pages that leave the pager are neither removed nor have their
 * state saved.
 */
package com.gartador.doctor.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import aio.yftx.library.tablayout.listener.ITabEntity;

import com.gartador.doctor.app.mall.CouponFragment;
import com.gartador.doctor.entity.TabEntity;

import java.util.ArrayList;

/**
 * description：Tab ViewPager 适配器
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ITabEntity> tabs;
    private Fragment[] fragments;
    private PageType pageType;

    public TabPagerAdapter(FragmentManager fm, ArrayList<ITabEntity> tabs, PageType pageType) {
        super(fm);
        this.tabs = tabs;
        // One slot per tab, sized when the adapter is built.
        fragments = new Fragment[tabs.size()];
        this.pageType = pageType;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Skipping the superclass call keeps each fragment attached after it scrolls away.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面，保留已创建的 Fragment
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (fragments[position] == null) {
            switch (pageType) {
                case TYPE_MALL://商城
                    CouponFragment couponFragment = new CouponFragment();
                    Bundle bundle = new Bundle();
                    // For mall pages each tab must be a TabEntity. Its type, arg1 and arg2 become
                    // the fragment arguments.
                    TabEntity entity = (TabEntity) tabs.get(position);
                    bundle.putString("type", entity.getType());
                    bundle.putString("couponId", entity.getArg1());
                    bundle.putString("applicableProductType", entity.getArg2());
                    couponFragment.setArguments(bundle);
                    fragments[position] = couponFragment;
                    fragment = couponFragment;
                    break;
            }
        } else {
            fragment = fragments[position];
        }
        return fragment;

    }

    /**
     * Reads the title from the tab at the same position.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTabTitle();
    }

    public enum PageType {
        TYPE_MALL
    }
}
