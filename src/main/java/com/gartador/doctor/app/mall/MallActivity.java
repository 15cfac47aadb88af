/*
 * Builds the mall's category tabs from the server and pairs them with a pager of mall pages.
 * loadTabs runs on creation and again for each new intent. It reads an optional coupon id and
 * product type from the intent and stamps them onto every tab as arg1 and arg2, so each page can
 * filter by them. A fixed hot-recommendation tab goes first, and listeners set in initData keep
 * the tab strip and the pager on the same index.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.tablayout.SlidingTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.TabPagerAdapter;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.TabEntity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城
 */

public class MallActivity extends BaseActivity {

    // 视图元素引用
    private SlidingTabLayout tabLayout;// 分类标签引用
    private ViewPager viewPager;// 页面引用
    // 适配器引用
    private TabPagerAdapter pagerAdapter;// 页面适配器引用
    // 实体引用
    private ArrayList<ITabEntity> tabs = new ArrayList<>();// 标签列表

    private String couponId = "";
    /**
     * -1 means no product type filter, and the tabs then get no second argument.
     */
    private int productType = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("采购商城");
        tabLayout = (SlidingTabLayout) findView(R.id.goods_tabLayout);
        viewPager = (ViewPager) findView(R.id.goods_pager);

        loadTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // loadTabs reads the extras from getIntent(), so the new intent replaces it first.
        setIntent(intent);
        loadTabs();
        super.onNewIntent(intent);
    }

    @Override
    public void initData() {
        // 点击搜索按钮
        titleBar.addAction(new TitleBar.ImageAction(R.mipmap.icon_search_black) {
            @Override
            public void performAction(View v) {
                // 跳转到搜索页面
                Intent intent = new Intent(context, MallSearchActivity.class);
                startActivity(intent);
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
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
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
    private void loadTabs() {
        // The dialog is closed by onCompleted or onError.
        loadingDialog.show();
        // Values are only overwritten when the extra exists, so an intent without them keeps the
        // coupon id and type from the previous intent.
        if (getIntent().hasExtra("couponId")) {
            couponId = getIntent().getStringExtra("couponId");
        }
        if (getIntent().hasExtra("applicableProductType")) {
            productType = getIntent().getIntExtra("applicableProductType", -1);
        }
        ApiRequest.getProductType( new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult result) {
                if (result.code.equals("000")) {
                    // Tabs are rebuilt from scratch on each successful load, so repeated loads do
                    // not stack up duplicate tabs.
                    tabs.clear();
                    try {
                        // result.data has no fixed type here, so Gson turns it back into JSON
                        // text, which is read as an array of category objects; a missing
                        // categoryId gives 0 through optInt.
                        JSONArray array = new JSONArray(new Gson().toJson(result.data));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            TabEntity tab = new TabEntity(object.optString("categoryName"),String.valueOf(object.optInt("categoryId")));
                            if (!TextUtils.isEmpty(couponId)) {
                                tab.setArg1(String.valueOf(couponId));
                            }
                            if (productType != -1) {
                                tab.setArg2(String.valueOf(productType));
                            }
                            tabs.add(tab);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The hot-recommendation tab uses id "0" and is inserted at index 0, so it is
                    // always the first page.
                    TabEntity obj = new TabEntity("热门推荐", "0");
                    if (!TextUtils.isEmpty(couponId)) {
                        obj.setArg1(couponId);
                    }
                    if (productType != -1) {
                        obj.setArg2(String.valueOf(productType));
                    }
                    tabs.add(0, obj);
                    // A new adapter is made on each load, and the tab strip is rebound to the
                    // pager so it picks up the new titles.
                    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs, TabPagerAdapter.PageType.TYPE_MALL);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);
                } else {
                    ToastUtil.showShortToast(result.errorMessage);
                }
            }
        });
    }

}
