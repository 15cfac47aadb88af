/*
 * Binds each CouponBean to one coupon card. convert sets the spending condition and shows the
 * amount as a fixed sum or a discount. The card's look is chosen by use status, display style and
 * the expand flag, and an unused coupon whose start day is still ahead is drawn grey with 时间未到.
 * Taps on the detail area and the status button are only registered here; CouponListFragment
 * handles them. formatPrice turns the numeric amounts into display text.
 */
package com.gartador.doctor.app.clinic.coupon;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.CouponBean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 优惠券列表适配器
 */
public class CouponAdapter extends BaseQuickAdapter<CouponBean,BaseViewHolder> {

    /**
     * Shared by every adapter instance; the pattern gives year, month and day, which the dot
     * removal below turns into one integer.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public CouponAdapter(@Nullable List<CouponBean> data) {
        super(R.layout.item_coupon_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponBean item) {
        ImageView noteIcon = (ImageView) helper.getView(R.id.icon);
        if (item.getMinPoint() > 0){
            helper.setText(R.id.coupon_condition,String.format("满%s元使用", formatPrice(String.valueOf(item.getMinPoint()))));
        }else {
            helper.setText(R.id.coupon_condition,"无门槛券");
        }
        helper.setText(R.id.coupon_name,item.getName());
        helper.setText(R.id.coupon_time,"有效期"+item.getStartTime()+"-"+item.getEndTime());
        helper.setText(R.id.note,item.getNote());
        // Type 0 shows the currency symbol with the fixed offerAmount; type 1 hides it and shows
        // the discount marker with offerDiscount.
        if (item.getType() == 0){
            //固定金额
            helper.setVisible(R.id.coupon_doll,true);
            helper.setVisible(R.id.coupon_discount,false);
            helper.setText(R.id.coupon_price,formatPrice(String.valueOf(item.getOfferAmount())));
        }else if (item.getType() == 1){
            helper.setVisible(R.id.coupon_doll,false);
            helper.setVisible(R.id.coupon_discount,true);
            helper.setText(R.id.coupon_price,formatPrice(String.valueOf(item.getOfferDiscount())));
        }
        if (item.getDisplayStyle() == 0){
            helper.setVisible(R.id.tvVoucher,false);
        }else{
            helper.setVisible(R.id.tvVoucher,true);
        }
        // Because rows are recycled, each status branch sets the status button's text, colors and
        // backgrounds again instead of relying on the layout's defaults.
        if (item.getUseStatus() == 0){
            //未使用
            helper.setText(R.id.coupon_state,"立即使用");
            helper.setVisible(R.id.couponStatus,false);
            helper.setBackgroundRes(R.id.tvVoucher, R.drawable.shape_ffb740_8dp);
            // Display style 0 uses the coral button and the plain background. Any other style uses
            // the amber button and the margin background, and also shows tvVoucher, as set above.
            if (item.getDisplayStyle() == 0) {
                helper.setBackgroundRes(R.id.coupon_state, R.drawable.shape_ff7b66_10dp);
                helper.setTextColor(R.id.coupon_state, Color.parseColor("#FF7B66"));
                helper.setBackgroundRes(R.id.coupon_layout, R.mipmap.coupon_bg);
            }else{
                helper.setBackgroundRes(R.id.coupon_state, R.drawable.shape_feb73f_10dp);
                helper.setTextColor(R.id.coupon_state, Color.parseColor("#FEB73F"));
                helper.setBackgroundRes(R.id.coupon_layout, R.mipmap.coupon_margin_bg);
            }
            helper.setTextColor(R.id.coupon_name, Color.parseColor("#FF7B66"));
            String currentDate = dateFormat.format(new Date(System.currentTimeMillis()));
            if (!TextUtils.isEmpty(item.getStartTime())) {
                try {
                    // Removing the dots turns yyyy.MM.dd into an eight-digit yyyyMMdd integer, so
                    // a plain comparison orders the days. The start time must use the same dotted
                    // form.
                    int currentTime = Integer.valueOf(currentDate.replace(".", ""));
                    int startTime = Integer.valueOf(item.getStartTime().replace(".", ""));
                    // A start day after today replaces the 立即使用 look with the grey button and the
                    // text 时间未到; a start day equal to today counts as usable.
                    if (startTime > currentTime) {
                        helper.setBackgroundRes(R.id.coupon_state, R.drawable.shape_ff7b66_gray_10dp);
                        helper.setText(R.id.coupon_state, "时间未到");
                        helper.setTextColor(R.id.coupon_state, Color.parseColor("#666666"));
                    }
                }catch (Exception e){
                    Log.e("CouponListAdapter","转换异常");
                }
            }
        }else if (item.getUseStatus() == 1){
            helper.setBackgroundRes(R.id.coupon_state, R.drawable.shape_ff7b66_gray_10dp);
            helper.setText(R.id.coupon_state, "已使用");
            helper.setTextColor(R.id.coupon_state, Color.parseColor("#666666"));
            helper.setVisible(R.id.couponStatus,true);
            helper.setImageResource(R.id.couponStatus,R.mipmap.icon_coupon_used);
            helper.setBackgroundRes(R.id.coupon_layout, R.mipmap.coupon_bg_used);
            helper.setTextColor(R.id.coupon_name, Color.parseColor("#999999"));
            helper.setBackgroundRes(R.id.tvVoucher, R.drawable.shape_cccccc_8dp);
        }else if (item.getUseStatus() == 2){
            helper.setBackgroundRes(R.id.coupon_state, R.drawable.shape_ff7b66_gray_10dp);
            helper.setText(R.id.coupon_state, "已过期");
            helper.setTextColor(R.id.coupon_state, Color.parseColor("#666666"));
            helper.setVisible(R.id.couponStatus,true);
            helper.setImageResource(R.id.couponStatus,R.mipmap.icon_coupon_out_date);
            helper.setBackgroundRes(R.id.coupon_layout, R.mipmap.coupon_bg_used);
            helper.setTextColor(R.id.coupon_name, Color.parseColor("#999999"));
            helper.setBackgroundRes(R.id.tvVoucher, R.drawable.shape_cccccc_8dp);
        }

        // CouponListFragment toggles the expand flag when layout_detail is tapped. When the flag
        // is set, the note panel shows and the arrow turns 180 degrees.
        if (item.isExpand()){
            helper.setVisible(R.id.noteLayout,true);
            noteIcon.animate().rotation(180);

        }else{
            helper.setVisible(R.id.noteLayout,false);
            noteIcon.animate().rotation(0);
        }
        helper.addOnClickListener(R.id.layout_detail);
        helper.addOnClickListener(R.id.coupon_state);
    }
    /**
     * 格式化价格
     */
    public static String formatPrice(String price){
        // Empty or null input gives an empty string. Input that TextFormatUtil.isIntegerValue
        // accepts goes through intValue, so "20" stays "20". Other input goes through doubleValue,
        // so "12.50" becomes "12.5". A string BigDecimal cannot parse throws
        // NumberFormatException.
        String formatPrice = "";
        if (TextUtils.isEmpty(price)){
            formatPrice = "";
        }else{
            BigDecimal decimal = new BigDecimal(price);
            if (!TextFormatUtil.isIntegerValue(price)){
                formatPrice = String.valueOf(decimal.doubleValue());
            }else{
                formatPrice = String.valueOf(decimal.intValue());
            }
        }
        return formatPrice;
    }
}
