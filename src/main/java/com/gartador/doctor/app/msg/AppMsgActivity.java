/*
 * Shows a two-tab message screen whose tab bar and ViewPager stay in step in both directions.
 * initView2 builds one tab for each entry in titles and attaches AppMsgPagerAdapter, which also
 * takes its page count from titles, so tab positions and page positions match. initData then makes
 * a tab selection change the page and a page swipe change the selected tab.
 */
package com.gartador.doctor.app.msg;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.TabEntity;

import java.util.ArrayList;

/**
 * app消息
 */

public class AppMsgActivity extends BaseActivity {

    /**
     * AppMsgPagerAdapter.getCount also reads this array. The adapter builds fragments only for
     * positions 0 and 1, so a new title needs a matching case there.
     */
    public static String[] titles = {"通知", "评论"};

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();
    private AppMsgPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("消息");

        tabLayout = findView(R.id.collection_tabLayout);
        viewPager = findView(R.id.collection_pager);

        // Tab order follows the array, so the first tab is notifications and the second is
        // comments, the same order as the adapter's pages.
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i]));
        }
        tabLayout.setTabData(tabEntities);
        pagerAdapter = new AppMsgPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Both start at 0 so the first tab and the first page are selected together before the
        // listeners are attached.
        viewPager.setCurrentItem(0);
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void initData() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void processClick(View v) {

    }
}
