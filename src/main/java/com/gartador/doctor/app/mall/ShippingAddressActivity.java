/*
 * Declares an activity screen whose layout id is zero and whose view setup, data loading and click
 * handling all do nothing.
 */
package com.gartador.doctor.app.mall;

import android.view.View;

import com.gartador.doctor.common.BaseActivity;

/**
 * 描述：发货地址
 */
public class ShippingAddressActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView2() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void processClick(View v) {

    }
}
