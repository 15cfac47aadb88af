/*
 * Full-width popup whose single vertical layout is rebuilt on each updateData call. It shows a
 * heading, the goods total, one line per promotion with a positive saving, the coupon saving when
 * it is positive, the total saving and the amount to pay. All amounts show two decimals, rounded
 * half up.
 */
package com.gartador.doctor.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartador.doctor.cart.CartSummary;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.util.ViewUtil;

import java.math.BigDecimal;

/**
 * Price breakdown of the checked cart items: goods total, each promotion's saving, the coupon
 * saving, the total saving and what is left to pay (the cart's total, savings already taken off).
 */
public class ReducePopup extends PopupWindow {

    private Context context;
    private LinearLayout layout;

    public ReducePopup(Context context) {
        super(context);
        this.context = context;
        int padding = ViewUtil.dpToPx(context, 16);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With a background drawable set and both outside-touchable and focusable on, a tap
        // outside the popup closes it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void updateData(PromotionInfo promotionInfo, CartSummary couponResult, BigDecimal totalPrice, BigDecimal reduceAmount) {
        // Clearing first makes repeated calls replace the lines instead of appending to them.
        layout.removeAllViews();
        addLine("优惠明细", 17, Color.parseColor("#333333"));
        // totalPrice already has the savings taken off, so the goods total adds them back: 80.00
        // plus 20.00 shows 100.00.
        addLine("商品总额：¥" + totalPrice.add(reduceAmount).setScale(2, BigDecimal.ROUND_HALF_UP), 15, Color.parseColor("#666666"));
        if (promotionInfo != null && promotionInfo.getPromotionOuts() != null) {
            for (PromotionInfo.PromotionOutBean promotion : promotionInfo.getPromotionOuts()) {
                // Null or zero promotion prices are skipped; a price of 3.456 shows as -¥3.46.
                if (promotion.getPromotionPrice() != null && promotion.getPromotionPrice().doubleValue() > 0) {
                    addLine(promotion.getName() + "：-¥" + promotion.getPromotionPrice().setScale(2, BigDecimal.ROUND_HALF_UP), 15, Color.parseColor("#666666"));
                }
            }
        }
        if (couponResult != null && couponResult.getTotal() > 0) {
            // getTotal is wrapped in a BigDecimal so it can be rounded to two places like the
            // other amounts.
            addLine("优惠券：-¥" + new BigDecimal(couponResult.getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP), 15, Color.parseColor("#666666"));
        }
        addLine("共减：¥" + reduceAmount.setScale(2, BigDecimal.ROUND_HALF_UP), 15, Color.parseColor("#FB5353"));
        addLine("合计：¥" + totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP), 16, Color.parseColor("#333333"));
    }

    private void addLine(String text, int size, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setPadding(0, ViewUtil.dpToPx(context, 4), 0, ViewUtil.dpToPx(context, 4));
        layout.addView(textView);
    }
}
