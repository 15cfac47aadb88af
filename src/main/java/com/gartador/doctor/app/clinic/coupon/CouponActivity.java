/*
 * Shows coupon management as three tabs: unused, used and expired. Each tab is a
 * CouponListFragment that is told which list to load through a "type" argument of 0, 1 or 2.
 * initView builds the fragments, the pager adapter and the tab entries. initData then links the
 * tab strip and the ViewPager both ways, so it depends on the views assigned in initView.
 */
package com.gartador.doctor.app.clinic.coupon;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.adapter.ClinicPagerAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.TabEntity;

import java.util.ArrayList;

/**
 * 优惠券管理
 */

public class CouponActivity extends BaseActivity {

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Titles are in the same order as the fragments added in initView, so tab index i shows the
     * list whose type argument is i.
     */
    private String[] tabTitles = new String[]{"未使用","已使用","已过期"};
    ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();
    private ClinicPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    public void initView() {
        titleBar.setTitle("优惠券");
        tabLayout = (CommonTabLayout) findView(R.id.collection_tabLayout);
        viewPager = (ViewPager) findView(R.id.collection_pager);
        CouponListFragment waitPayFragment = new CouponListFragment();
        Bundle bundle = new Bundle();
        // CouponListFragment.initView reads this value back and passes it to the coupon request; 0
        // pairs with the first title.
        bundle.putInt("type",0);
        waitPayFragment.setArguments(bundle);
        fragments.add(waitPayFragment);

        CouponListFragment wayDoingFragment = new CouponListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type",1);
        wayDoingFragment.setArguments(bundle1);
        fragments.add(wayDoingFragment);

        CouponListFragment dispatchFragment = new CouponListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type",2);
        dispatchFragment.setArguments(bundle2);
        fragments.add(dispatchFragment);

        pagerAdapter = new ClinicPagerAdapter(getSupportFragmentManager(),fragments);
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i],0,0));
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabData(tabEntities);
        // Keeping as many offscreen pages as there are tabs (three) means the pager never destroys
        // a list, so switching tabs does not reload it.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setCurrentItem(0);
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void processClick(View view) {

    }

    @Override
    public void initData() {
        // Each listener only copies the position into the other widget, so the highlighted tab and
        // the visible page stay equal whichever one the user moves.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

}
