/*
 * Renders coupon rows from PromotionCouponBean in two modes chosen by orderFlag. With "order",
 * each row shows a checkbox that is ticked when its layout position equals selectedPosition;
 * otherwise each row shows a receive or use button registered as a child click. Each bind formats
 * the offer as an amount or a discount, builds the threshold and cap text, styles the button by
 * receivingStatus and picks the background by displayStyle. setSelectedPosition redraws every row
 * so that only one checkbox stays ticked.
 */
package com.gartador.doctor.app.mall.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.PromotionTextUtils;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.PromotionInfo;

import java.math.BigDecimal;
import java.util.List;

public class CouponAdapter extends BaseQuickAdapter<PromotionInfo.PromotionCouponBean, BaseViewHolder> {

    private boolean showCheck = false;

    /**
     * -1 leaves every checkbox unticked. The host reads the choice back through
     * getSelectedPosition.
     */
    private int selectedPosition = -1;

    /**
     * Only the exact value "order" turns on checkbox mode, and it is fixed at construction.
     */
    private String orderFlag = "";

    public CouponAdapter(String orderFlag, List<PromotionInfo.PromotionCouponBean> list) {
        super(R.layout.list_counpon_item, list);
        this.orderFlag = orderFlag;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, PromotionInfo.PromotionCouponBean item) {
        helper.setText(R.id.coupon_name, item.getName());
        TextFormatUtil.setBoldText((TextView) helper.getView(R.id.coupon_name));
        BigDecimal afterPreferentialPrice;
        // Type 0 is a fixed amount shown with ¥; any other type is a discount shown with 折.
        if (item.getType() == 0)
            afterPreferentialPrice = item.getOfferAmount();
        else
            afterPreferentialPrice = item.getOfferDiscount();
        String price;
        // Whole values drop their fraction, so an offer of 20.00 shows as 20 and a discount of
        // 8.50 shows as 8.5.
        if (TextFormatUtil.isIntegerValue(afterPreferentialPrice.toString())) {
            price = afterPreferentialPrice.intValue() + "";
        } else {
            price = afterPreferentialPrice.doubleValue() + "";
        }//优惠折扣或者 优惠金额
        helper.setText(R.id.coupon_price, item.getType() == 0 ? TextFormatUtil.applyRelativeSizeSpan("¥" + price, 1.75f, 1, price.length()) : price + "折");
        TextFormatUtil.setBoldText((TextView) helper.getView(R.id.coupon_price));
        String coupon_condition;
        // A positive minimum spend gives text such as 满100使用 (spend 100 to use). Zero or less
        // gives 无门槛, meaning no threshold.
        if (item.getMinPoint().doubleValue() > 0) {
            coupon_condition = TextFormatUtil.isIntegerValue(item.getMinPoint().toString()) ?
                    String.format("满%s使用", item.getMinPoint().intValue() + "") : String.format("满%s使用", item.getMinPoint().doubleValue() + "");
        } else {
            coupon_condition = "无门槛";
        }
        // A positive cap appends the maximum deduction, formatted by PromotionTextUtils; zero or
        // less leaves the condition alone.
        helper.setText(R.id.coupon_condition, item.getMaxOfferAmount().doubleValue() > 0 ?
                coupon_condition + String.format("，最多减%s元", PromotionTextUtils.formatDecimal(item.getMaxOfferAmount())) : coupon_condition);
        // receivingStatus 1 means the coupon is already received. The row shows use-now text and
        // the received icon. Validity is shown as a date range when both dates are present,
        // otherwise as a number of days after receipt.
        if (item.getReceivingStatus() == 1) {
            helper.setText(R.id.coupon_state, "立即使用");
            helper.setVisible(R.id.coupon_state_icon, true);
            helper.setImageResource(R.id.coupon_state_icon, R.mipmap.icon_coupon_received);
            if (item.getDisplayStyle() == 0) {
                helper.setBackgroundRes(R.id.coupon_state, R.drawable.shape_ff7b66_10dp);
            } else {
                helper.setBackgroundRes(R.id.coupon_state, R.drawable.shape_feb73f_10dp);
            }
            helper.setTextColor(R.id.coupon_state, Color.parseColor("#FF7B66"));
            if (TextUtils.isEmpty(item.getStartTime()) || TextUtils.isEmpty(item.getEndTime())) {
                helper.setText(R.id.coupon_time, String.format("领取当日起%s天内有效", item.getAfterReceiving() + ""));
            } else {
                helper.setText(R.id.coupon_time, String.format("有效期%s", item.getStartTime() + "-" + item.getEndTime()));
            }
        } else {
            // Not yet received: a receive-now button with white text. Validity is shown as days
            // after receipt when afterReceiving is positive, otherwise as the start-end range.
            helper.setText(R.id.coupon_state, "立即领取");
            helper.setVisible(R.id.coupon_state_icon, false);
            helper.setBackgroundRes(R.id.coupon_state, R.drawable.shape_ff7b66_gradient_10dp);
            helper.setTextColor(R.id.coupon_state, Color.parseColor("#FFFFFF"));
            if (item.getAfterReceiving() > 0) {
                helper.setText(R.id.coupon_time, String.format("领取当日起%s天内有效", item.getAfterReceiving() + ""));
            } else {
                helper.setText(R.id.coupon_time, String.format("有效期%s", item.getStartTime() + "-" + item.getEndTime()));
            }

        }
        // Checkbox mode hides the button, so no coupon_state click is registered for these rows.
        if (orderFlag.equals("order")) {
            helper.setVisible(R.id.coupon_check, true);
            helper.setVisible(R.id.coupon_state, false);
            if (selectedPosition == helper.getLayoutPosition()) {
                helper.setChecked(R.id.coupon_check, true);
            } else {
                helper.setChecked(R.id.coupon_check, false);
            }
        } else {
            helper.setVisible(R.id.coupon_check, false);
            helper.setVisible(R.id.coupon_state, true);
            helper.addOnClickListener(R.id.coupon_state);
        }
        // Only styles 0 and 1 set the background and margin. Any other value leaves whatever a
        // recycled row last set.
        if (item.getDisplayStyle() == 0) {
            helper.setBackgroundRes(R.id.coupon_bg_layout, R.mipmap.coupon_bg);
            helper.setVisible(R.id.coupon_margin, false);
        } else if (item.getDisplayStyle() == 1) {
            helper.setBackgroundRes(R.id.coupon_bg_layout, R.mipmap.coupon_margin_bg);
            helper.setVisible(R.id.coupon_margin, true);
        }
    }
}
