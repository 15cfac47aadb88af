/*
 * Hosts the demand lists in a ViewPager, with a tab strip whose pages come from
 * DemandPagerAdapter. initView builds one tab per entry in tabTitles. initData then links the two:
 * selecting a tab moves the pager, and swiping the pager highlights the matching tab.
 */
package com.gartador.doctor.app.mall.demand;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.TabEntity;

import java.util.ArrayList;

public class DoctorDemandActivity extends BaseActivity {

    private ViewPager viewPager;
    private CommonTabLayout tabLayout;

    /**
     * Public and static because DemandPagerAdapter.getCount reads its length; adding a title also
     * needs a matching case in getItem.
     */
    public static String[] tabTitles = {"全部", "待处理", "已处理", "已完成"};
    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();
    private DemandPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initView() {
        tabLayout = (CommonTabLayout) findView(R.id.tab);
        titleBar.setTitle("我的需求");
        viewPager=(ViewPager) findView(R.id.vp);
        for (String tabTitle : tabTitles) {
            tabEntities.add(new TabEntity(tabTitle,0,0));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setCurrentTab(0);
        pagerAdapter=new DemandPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void initData() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab in step when the page changes by a swipe.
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

    @Override
    public void processClick(View view) {

    }
}
