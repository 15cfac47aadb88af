/*
 * Renders each spend row from a SpendProductBean into the date, product name, amount and number
 * views of spend_list_item. Row 0 is treated as the header that MineSpendingFragment inserts: grey
 * text, a light blue background and the fixed label "金额" in the amount column. Later rows use
 * darker text, a red amount, a white background and the price prefixed with "¥".
 */
package com.gartador.doctor.app.clinic.income;

import aio.yftx.library.b.BaseExpandableAdapter;
import aio.yftx.library.b.QuickViewHolder;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.SpendInfo;

import java.util.List;

public class SpendProductAdapter extends BaseExpandableAdapter<SpendInfo.SpendProductBean, QuickViewHolder> {

    public SpendProductAdapter(@Nullable List<SpendInfo.SpendProductBean> data) {
        super(R.layout.spend_list_item, data);
    }

    @Override
    protected void convert(QuickViewHolder helper, SpendInfo.SpendProductBean item) {
        TextView payDateText = (TextView) helper.getView(R.id.income_list_date);
        TextView proNameText = (TextView) helper.getView(R.id.income_list_pagename);
        TextView totalPriceText = (TextView) helper.getView(R.id.income_list_back_total);
        TextView numberText = (TextView) helper.getView(R.id.income_list_number);

        // The style is chosen by layout position, not by item content. Both branches set every
        // colour because view holders are recycled, and a holder that once showed the header must
        // be reset to row styling.
        if (helper.getLayoutPosition() == 0) {
            payDateText.setTextColor(Color.parseColor("#666666"));
            totalPriceText.setTextColor(Color.parseColor("#666666"));
            proNameText.setTextColor(Color.parseColor("#666666"));
            helper.setBackgroundColor(R.id.income_list_layout, Color.parseColor("#F0FBFF"));
            totalPriceText.setText("金额");
        } else {
            payDateText.setTextColor(Color.parseColor("#999999"));
            totalPriceText.setTextColor(Color.parseColor("#FF5A49"));
            proNameText.setTextColor(Color.parseColor("#333333"));
            helper.setBackgroundColor(R.id.income_list_layout, Color.parseColor("#FFFFFF"));
            // In this branch the position is not 0. Any positive position gets the "¥" prefix, and
            // a negative position, if one reaches here, shows the bare price.
            String totalPrice = helper.getLayoutPosition() > 0? "¥"+item.getTotalPrice(): item.getTotalPrice();
            totalPriceText.setText(totalPrice);
        }
        // These three are set for every row, including the header. The header's date, name and
        // number columns therefore show whatever the empty header bean returns.
        payDateText.setText(item.getPayDate());
        proNameText.setText(item.getProductName());
        numberText.setText(item.getNumber());
    }
}
