/*
 * Hosts the contract screen: a ViewPager with a single page, the spending fragment, under a titled
 * bar. The tab strip and the pager are linked both ways: selecting a tab moves the pager, and a
 * page change moves the tab. The strip is hidden, though, so only the pager is seen. initView2
 * creates the tab layout, the pager and the adapter, and initData and onNewIntent rely on those
 * fields already being set.
 */
package com.gartador.doctor.app.clinic.income;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;

public class MineIncomeActivity extends BaseActivity {
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private IncomePagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_income;
    }

    @Override
    public void initView2() {
        tabLayout = (CommonTabLayout) findView(R.id.income_tab);
        viewPager = (ViewPager) findView(R.id.income_view_pager);

        titleBar.setTitle("我的合约");
        // The strip is hidden but still gets listeners in initData, so the two-way sync code runs
        // even though the user never sees the tabs.
        tabLayout.setVisibility(View.GONE);
        // Asks the pager to keep one neighbouring page alive on each side. With getCount returning
        // 1 there is no neighbour, so only the spending page is ever built.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new IncomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running activity only notifies the adapter. FragmentPagerAdapter
        // keeps existing fragments unless getItemPosition says otherwise, and it is not overridden
        // here, so the cached spending fragment stays in place.
        pagerAdapter.notifyDataSetChanged();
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
                // Keeps the hidden tab's selection equal to the pager page, so both listeners
                // agree on the current position.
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

    /**
     * The single fragment is cached in a field, so each getItem(0) call returns the same instance.
     * Any other position returns null, which a count of 1 keeps the pager from requesting.
     */
    private class IncomePagerAdapter extends FragmentPagerAdapter {
        private MineSpendingFragment spendingFragment;

        public IncomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (spendingFragment == null) {
                        spendingFragment = new MineSpendingFragment();
                    }
                    fragment = spendingFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
