/*
 * Shows an income summary card. After inflation it looks up its text views, a background container
 * and a query icon. A caller then fills the texts from an IncomeCountInfo and picks one of two
 * backgrounds. Every view field stays null until onFinishInflate runs, so setIncomeCount and
 * setLayoutBackground can only be used on an inflated layout. Tapping the query icon toggles a
 * popup that is built on the first tap and reused after that.
 */
package com.gartador.doctor.app.clinic.income;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.IncomeCountInfo;
import com.gartador.doctor.view.QueryPopupWindow;

public class IncomeStatisticsLayout extends LinearLayout implements View.OnClickListener {
    private TextView totalIncomeText;
    private TextView cashBackText;
    private TextView notCashBackText;
    private TextView orderNumberText;
    private TextView totalAmountText;
    private TextView instantCashBackText;
    private TextView settlementText;
    private ImageView queryIcon;

    private QueryPopupWindow queryPopup;
    private RelativeLayout layout;


    /**
     * Only the XML-inflation constructor is declared, so the view is created from a layout, and
     * that inflation is what triggers onFinishInflate to bind the child views.
     */
    public IncomeStatisticsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIncomeCount(IncomeCountInfo countInfo) {
        // Point amounts get the "积分" suffix, the order count gets "个", and the sell amount gets a
        // "¥" prefix. Each is built by string concatenation, so the getter values appear as their
        // default string form.
        totalIncomeText.setText(countInfo.getTotalIncome() + "积分");
        cashBackText.setText(countInfo.getCashBack() + "积分");
        notCashBackText.setText(countInfo.getNotCashBack() + "积分");
        orderNumberText.setText(countInfo.getTotalOrderNum() + "个");
        totalAmountText.setText("¥" + countInfo.getSellAmount());
        instantCashBackText.setText(countInfo.getInstantCashback()+ "积分");
        settlementText.setText(countInfo.getRegularSettlement()+ "积分");
    }

    public void setLayoutBackground(int type) {
        // Only type 2 selects the alternate background. Every other value, including 0 or any
        // unknown code, falls back to the default image.
        if (type == 2){
            layout.setBackgroundResource(R.mipmap.income_statistics_bg2);
        }else {
            layout.setBackgroundResource(R.mipmap.income_statistics_bg);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        orderNumberText = (TextView) findViewById(R.id.income_statistics_order_number);
        cashBackText = (TextView) findViewById(R.id.income_statistics_backed);
        notCashBackText = (TextView) findViewById(R.id.income_statistics_no_back);
        totalAmountText = (TextView) findViewById(R.id.income_statistics_total_amount);
        totalIncomeText = (TextView) findViewById(R.id.income_statistics_total_income);
        instantCashBackText = (TextView)findViewById(R.id.income_statistics_cash_back);
        settlementText = (TextView)findViewById(R.id.income_statistics_settlement);
        layout = (RelativeLayout) findViewById(R.id.income_statistics_layout);
        queryIcon = (ImageView) findViewById(R.id.income_statistics_query);

        // Only the query icon gets this listener, so onClick sees that id or nothing else.
        queryIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.income_statistics_query:
                // The popup is created lazily and kept in the field, so a second tap finds the
                // same instance showing and dismisses it instead of opening another popup.
                if (queryPopup == null) {
                    queryPopup = new QueryPopupWindow(getContext());
                }

                if (queryPopup.isShowing()) {
                    queryPopup.dismiss();
                } else {
                    queryPopup.show(v);
                }
                break;
            default:
                break;
        }
    }
}
