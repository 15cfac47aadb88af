/*
 * Hosts two pages, a resident-signing page and the service board, behind a tab bar and a
 * ViewPager. Two listeners keep the tab bar and the pager on the same page, and each switch, by
 * tab or by swipe, also hides the soft keyboard. Activity results and the back key are passed on
 * to the second page. pagerAdapter hands that page back as the same cached fragment instance each
 * time.
 */
package com.gartador.doctor.app.home.newservice;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.newservice.adapter.QuickAddPagerAdapter;
import com.gartador.doctor.app.home.servicemanager.ServiceManagerListFragment;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.TabEntity;

import java.util.ArrayList;

public class QuickAddActivity extends BaseActivity {

    /**
     * The length of this array also sets the page count in QuickAddPagerAdapter, whose getItem
     * only builds pages for indices 0 and 1.
     */
    public static String[] tabTitles = {"居民签约", "服务管理"};
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private QuickAddPagerAdapter pagerAdapter;
    private InputMethodManager inputMethodManager;
    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_quick_add;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("家医服务");
        titleBar.setImmersive(false);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        tabLayout = (CommonTabLayout) findView(R.id.quick_add_tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
        //要是ViewPage实现底部Tab切换后记录上次滑动页面，我们可以在这行代码进行控制最大页面
        viewPager.setOffscreenPageLimit(0);
        for (int i = 0; i < tabTitles.length; i++) {
            // Both tabs use the launcher icons for their selected and unselected states.
            tabEntities.add(new TabEntity(tabTitles[i], R.mipmap.ic_launcher_round,
                    R.mipmap.ic_launcher));
        }
        tabLayout.setTabData(tabEntities);
        pagerAdapter = new QuickAddPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

    }


    @Override
    public void initData() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // When the page actually changes, this also fires onPageSelected below.
                viewPager.setCurrentItem(position);
                inputMethodManager.hideSoftInputFromWindow(tabLayout.getWindowToken(), 0);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors a swipe onto the tab bar so the highlighted tab matches the page.
                tabLayout.setCurrentTab(position);
                inputMethodManager.hideSoftInputFromWindow(tabLayout.getWindowToken(), 0);
            }
        });
    }


    @Override
    public void processClick(View v) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The service board's rows open a resident's services from this activity (request 100);
        // the board reloads on their result.
        pagerAdapter.getItem(1).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the service board page is asked to dismiss its search history. If it reports
            // that it closed one, the key is consumed and the activity stays open. The cast relies
            // on getItem(1) always returning a ServiceManagerListFragment.
            if (viewPager.getCurrentItem() == 1) {
                ServiceManagerListFragment fragment = (ServiceManagerListFragment) pagerAdapter.getItem(1);
                if (fragment.dismissSearchHistory()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
