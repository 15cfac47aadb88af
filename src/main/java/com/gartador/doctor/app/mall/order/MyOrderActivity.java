/*
 * Shows the user's orders in four tabs backed by a ViewPager of OrderListFragment pages, one
 * fragment per tab title. Each fragment gets the same userType, read from the launching intent,
 * and all but the first also get a status string. Listeners added in initData keep the tab strip
 * and the pager in step, so selecting either one moves the other. The broadcast receiver and
 * onActivityResult both reload the lists by calling lazyLoad on every fragment, after a successful
 * payment or an announced order change.
 */
package com.gartador.doctor.app.mall.order;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.adapter.ClinicPagerAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.TabEntity;

import java.util.ArrayList;

/**
 * 我的订单
 */

public class MyOrderActivity extends BaseActivity {

    private CommonTabLayout tabLayout;
    private String[] tabTitles = {"全部", "待付款", "待发货", "待收货"};
    /**
     * Fragments are kept in tab order. Index i must match tabTitles[i], because the adapter and
     * the tab data are built from the two lists separately.
     */
    ArrayList<BaseFragment> orderFragments = new ArrayList<>();
    ClinicPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();
    private EditText searchEdit;
    private ImageView superSearchImage;
    //0购物1居民
    private int userType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initView2() {
        tabLayout = (CommonTabLayout) findView(R.id.tab);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar's left button launches MainActivity, and this screen is not
                // finished by the click.
                Intent intent = new Intent(MyOrderActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        viewPager = (ViewPager) findView(R.id.vp);
        searchEdit = (EditText)findView(R.id.search_edit);
        searchEdit.setHint("订单号/代买/自购");
        superSearchImage = (ImageView)findView(R.id.layout_super_search);
        superSearchImage.setVisibility(View.GONE);
        // userType stays 0 when the extra is absent, so a plain launch shows the first title, and
        // any non-zero value selects the second.
        if (getIntent().hasExtra("userType")) {
            userType = getIntent().getIntExtra("userType", 0);
        }
        if (userType == 0) {
            titleBar.setTitle("我的订单");
        } else {
            titleBar.setTitle("居民订单");
        }
        // The first fragment gets no setStatus call. The next three get "10", "20" and "40", which
        // pair by index with the second to fourth tab titles.
        OrderListFragment orderFragment = new OrderListFragment();
        orderFragment.setUserType(userType);
        orderFragments.add(orderFragment);
        OrderListFragment orderFragment1 = new OrderListFragment();
        orderFragment1.setStatus("10");
        orderFragment1.setUserType(userType);
        orderFragments.add(orderFragment1);
        OrderListFragment orderFragment2 = new OrderListFragment();
        orderFragment2.setStatus("20");
        orderFragment2.setUserType(userType);
        orderFragments.add(orderFragment2);
        OrderListFragment orderFragment3 = new OrderListFragment();
        orderFragment3.setStatus("40");
        orderFragment3.setUserType(userType);
        orderFragments.add(orderFragment3);


        pagerAdapter = new ClinicPagerAdapter(getSupportFragmentManager(), orderFragments);
        for (int i = 0; i < tabTitles.length; i++)
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabData(tabEntities);

        // There are four pages, and a limit equal to tabTitles.length keeps every page alive off
        // screen, so switching tabs does not recreate the fragments.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setCurrentItem(0);
        tabLayout.setCurrentTab(0);


        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction("com.wxpay.result");
        orderFilter.addAction("com.gartador.refresh.order.list");
        // The receiver is registered here and removed in onDestroy. Both actions share this one
        // receiver, which tells them apart by action string.
        registerReceiver(resultReceiver, orderFilter);
    }

    @Override
    public void initData() {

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
                System.out.println("MyOrderActivity.onTabReselect"+position);
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Payment results reload the lists only when errCode is 0. A missing extra reads as
            // -100, and that or any other non-zero code leaves the pages as they are.
            if (intent.getAction().equals("com.wxpay.result")) {
                int errCode = intent.getIntExtra("errCode", -100);
                if (errCode == 0) {
                    for (BaseFragment fragment : orderFragments) {
                        if (fragment != null) {
                            fragment.lazyLoad();
                        }
                    }
                }
            }
            // OrderCancelActivity sends this action after a successful cancel. Every page is
            // reloaded whatever extras the intent carries.
            if (intent.getAction().equals("com.gartador.refresh.order.list")) {
                for (BaseFragment fragment : orderFragments) {
                    if (fragment != null) {
                        fragment.lazyLoad();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // This pairs with registerReceiver in initView2, so the receiver is not left registered
        // once the activity is gone.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All pages reload only when a screen started with request code 212 returns RESULT_OK.
        // Other request codes, or a cancelled result, change nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 212) {
            for (BaseFragment fragment : orderFragments) {
                if (fragment != null) {
                    fragment.lazyLoad();
                }
            }
        }
    }


}
