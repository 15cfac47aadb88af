/*
 * A popup holding one fixed white text of four term explanations on a translucent dark background,
 * sized to fit its text. show places it below the given view.
 */
package com.gartador.doctor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartador.doctor.util.ViewUtil;

/**
 * Explains the income terms of the income statistics card, shown below the query icon.
 */
public class QueryPopupWindow extends PopupWindow {

    public QueryPopupWindow(Context context) {
        super(context);
        int padding = ViewUtil.dpToPx(context, 12);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(13);
        textView.setPadding(padding, padding, padding, padding);
        // The explanations are fixed here in code, one per line, separated by \n.
        textView.setText("已返现：已经到账的积分\n未返现：尚未到账的积分\n即时返现：订单完成后立即到账的积分\n定期结算：按结算周期统一到账的积分");
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
        // Together with the background drawable set above, this lets a touch outside the popup
        // close it.
        setOutsideTouchable(true);
    }

    public void show(View anchor) {
        // showAsDropDown puts the popup's top-left corner at the anchor's bottom-left corner,
        // shifted if it would not fit on screen.
        showAsDropDown(anchor);
    }
}
