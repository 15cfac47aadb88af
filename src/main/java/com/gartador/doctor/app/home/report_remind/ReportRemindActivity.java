/*
 * Hosts two tabbed pages, 报告中心 and 复查提醒, keeping a CommonTabLayout and a ViewPager in step in both
 * directions. The starting page comes from the "index" extra. A broadcast receiver registered in
 * initView2 and unregistered in onDestroy listens for com.home.refresh.remind, which is sent after
 * a reminder is saved, and reloads the reminder page.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.TabEntity;

import java.util.ArrayList;

/**
 * Description: 检查报告
 */

public class ReportRemindActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_remind;
    }

    /**
     * The tab count and the offscreen page limit both follow this array's length; page 1 must stay
     * the reminder page because the receiver casts it.
     */
    public static String[] titles = new String[]{"报告中心", "复查提醒"};
    private ImageView backView;
    private ImageView searchView;
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private ReportPagerAdapter pagerAdapter;
    private ReportRemindReceiver receiver;
    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();

    private int currentTab = 0;

    @Override
    public void initView2() {
        backView = (ImageView) findView(R.id.ivBack);
        searchView = (ImageView) findView(R.id.ivSearch);
        tabLayout = (CommonTabLayout) findView(R.id.tab);
        viewPager = (ViewPager) findView(R.id.vp);

        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], 0, 0));
        }
        if (getIntent().hasExtra("index")) {
            // The same index drives both the tab and the pager, so they start on the same page.
            currentTab = getIntent().getIntExtra("index", 0);
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setCurrentTab(currentTab);

        pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeping as many offscreen pages as there are titles keeps both fragments alive, so the
        // receiver finds the reminder fragment even while the other page is showing.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setCurrentItem(currentTab);

        receiver = new ReportRemindReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.home.refresh.remind");
        registerReceiver(receiver, filter);
    }

    @Override
    public void initData() {
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        // Pager swipes update the tab and tab taps move the pager, so each control keeps the other
        // in sync.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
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

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivSearch:
                startActivity(new Intent(this, ReportSearchActivity.class));
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when initView2 never ran, since the receiver is
        // created only there.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class ReportRemindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // instantiateItem is used to fetch the fragment at page 1; the cast requires that page
            // to be a ReportRemindFragment.
            ReportRemindFragment fragment = (ReportRemindFragment) pagerAdapter.instantiateItem(viewPager, 1);
            if (fragment != null) {
                fragment.reload();
            }
        }
    }
}
