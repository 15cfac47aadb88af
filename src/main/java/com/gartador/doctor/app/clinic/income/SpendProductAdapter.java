package com.gartador.doctor.app.clinic.income;

import aio.yftx.library.b.b_2;
import aio.yftx.library.b.c_2;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.SpendInfo;

import java.util.List;

/**
 * Position 0 is the header row. MineSpendingFragment inserts an empty bean there.
 */
public class SpendProductAdapter extends b_2<SpendInfo.SpendProductBean, c_2> {

    public SpendProductAdapter(@Nullable List<SpendInfo.SpendProductBean> data) {
        super(R.layout.spend_list_item, data);
    }

    @Override
    protected void a(c_2 helper, SpendInfo.SpendProductBean item) {
        TextView payDateText = (TextView) helper.c(R.id.income_list_date);
        TextView proNameText = (TextView) helper.c(R.id.income_list_pagename);
        TextView totalPriceText = (TextView) helper.c(R.id.income_list_back_total);
        TextView numberText = (TextView) helper.c(R.id.income_list_number);

        // Header styling depends on layout position, not on the item, so the header bean must stay
        // first. Both branches set colours and background, so a recycled view never keeps the
        // other row's style.
        if (helper.getLayoutPosition() == 0) {
            payDateText.setTextColor(Color.parseColor("#666666"));
            totalPriceText.setTextColor(Color.parseColor("#666666"));
            proNameText.setTextColor(Color.parseColor("#666666"));
            helper.b(R.id.income_list_layout, Color.parseColor("#F0FBFF"));
            totalPriceText.setText("金额");
        } else {
            payDateText.setTextColor(Color.parseColor("#999999"));
            totalPriceText.setTextColor(Color.parseColor("#FF5A49"));
            proNameText.setTextColor(Color.parseColor("#333333"));
            helper.b(R.id.income_list_layout, Color.parseColor("#FFFFFF"));
            // Positions above 0 get the currency prefix on the item's total price.
            String totalPrice = helper.getLayoutPosition() > 0? "¥"+item.getTotalPrice(): item.getTotalPrice();
            totalPriceText.setText(totalPrice);
        }
        // These run for the header too, so its date, name and number come from the empty bean's
        // defaults.
        payDateText.setText(item.getPayDate());
        proNameText.setText(item.getProductName());
        numberText.setText(item.getNumber());
    }
}
