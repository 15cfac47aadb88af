/*
 * Shows service statistics for one service type in four tabs over a ViewPager. initView2 reads the
 * type from the intent, defaulting to 1, and uses it for the title and as the pager adapter's
 * argument. It then builds the tabs and the pager. Selecting a tab moves the pager, swiping the
 * pager selects the tab, and both paths record the current position.
 */
package com.gartador.doctor.app.home.servicemanager;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.servicemanager.adapter.ServicePagerAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.TabEntity;

import java.util.ArrayList;

/**
 * des:服务统计详情
 */

public class ServiceStatisticsDetailActivity extends BaseActivity {
    private String[] tabTitles = {"今日签约", "累计签约", "今日服务", "累计服务"};
    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    private int type = 1;
    private ServicePagerAdapter pagerAdapter;
    private int currentPosition = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_statistics_detail;
    }

    @Override
    public void initView2() {
        // Any value other than 1 produces the second title.
        type = getIntent().getIntExtra("type", 1);
        titleBar.setTitle(String.format("服务统计-%s服务", type == 1 ? "家医" : "医服"));
        tabLayout = (CommonTabLayout) findView(R.id.service_statistics_tabLayout);
        viewPager = (ViewPager) findView(R.id.service_statistics_viewpager);
        initTabs();
        initViewPager();
    }

    @Override
    public void initData() {

    }

    @Override
    public void processClick(View view) {

    }

    private void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            // The titles contain no format specifiers, so String.format returns each one unchanged
            // and ignores the extra 0.
            String string = String.format(tabTitles[i], 0);
            // The launcher icon serves as both the selected and unselected image for every tab.
            tabEntities.add(new TabEntity(string, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        }

        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentPosition = position;
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initViewPager() {
        pagerAdapter = new ServicePagerAdapter(getSupportFragmentManager(), type);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive whichever one is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes; the tab listener does the reverse.
                tabLayout.setCurrentTab(position);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
