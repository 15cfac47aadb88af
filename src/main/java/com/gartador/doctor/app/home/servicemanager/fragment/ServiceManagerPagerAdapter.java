/*
 * Feeds a four-tab pager with list fragments that differ only in sort type: position n gets a
 * fragment with sort type n + 1. Each fragment is created on its first request and cached in its
 * field, so later calls return the same instance. destroyItem is overridden without calling super,
 * so fragments that scroll out of view stay attached with their rows and page.
 */
package com.gartador.doctor.app.home.servicemanager.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.gartador.doctor.app.home.newservice.QuickAddActivity;

/**
 * 服务管理列表的Viewpager适配器
 */

public class ServiceManagerPagerAdapter extends FragmentStatePagerAdapter {
    private ServiceManagerListFragment fragmentOne;
    private ServiceManagerListFragment fragmentTwo;
    private ServiceManagerListFragment fragmentThree;
    private ServiceManagerListFragment fragmentFour;

    public ServiceManagerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from another screen's array, which must hold at least getCount() entries,
        // read at indexes 0 to 3.
        return QuickAddActivity.tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null only for positions outside 0 to 3, which the pager does not ask for because
        // getCount returns 4.
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (fragmentOne == null) {
                    fragmentOne = new ServiceManagerListFragment();
                    // Set before the fragment is returned, so its first load already sends this
                    // sort type.
                    fragmentOne.setSortType(1);
                }
                fragment = fragmentOne;
                break;
            case 1:
                if (fragmentTwo == null) {
                    fragmentTwo = new ServiceManagerListFragment();
                    fragmentTwo.setSortType(2);
                }
                fragment = fragmentTwo;
                break;
            case 2:
                if (fragmentThree == null) {
                    fragmentThree = new ServiceManagerListFragment();
                    fragmentThree.setSortType(3);
                }
                fragment = fragmentThree;
                break;
            case 3:
                if (fragmentFour == null) {
                    fragmentFour = new ServiceManagerListFragment();
                    fragmentFour.setSortType(4);
                }
                fragment = fragmentFour;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        // Must agree with the switch cases and with the title array.
        return 4;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面，保留已创建的Fragment
    }
}
