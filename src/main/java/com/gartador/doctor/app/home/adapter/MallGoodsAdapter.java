/*
 * Binds each hot-sale product into one item_mall_child row. It sizes the main image and its
 * promotion overlay as a square of half the screen width minus 16dp, and pads the row by the
 * parity of its position. It then fills the name, slogan and prices and loads up to three images
 * with Glide. Each view whose visibility depends on the item is set in both branches, because
 * BaseQuickAdapter passes convert recycled holders that still show the previous item's state.
 */
package com.gartador.doctor.app.home.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.RoundedCornersTransformation;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.RecommendInfo;
import com.gartador.doctor.util.DensityUtil;
import com.gartador.doctor.util.TextFormatUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 商城子页面的列表适配器
 */

public class MallGoodsAdapter extends BaseQuickAdapter<RecommendInfo.HotSale, BaseViewHolder> {
    public MallGoodsAdapter(@Nullable List<RecommendInfo.HotSale> data) {
        super(R.layout.item_mall_child, data);
    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void convert(BaseViewHolder helper, RecommendInfo.HotSale item) {
        ImageView imageView=helper.getView(R.id.ivImage);
        ImageView promotionBg=helper.getView(R.id.ivPromotionBg);
        ImageView promotionTag =helper.getView(R.id.ivPromotionLabel);
        TextView tvDeclare=helper.getView(R.id.tvDeclare);
        TextView tvName=helper.getView(R.id.tvName);
        LinearLayout linearLayout =helper.getView(R.id.layout_good);
        TextView sellPrice=helper.getView(R.id.sellPrice);
        TextView originalPrice=helper.getView(R.id.originalPrice);
        sellPrice.getPaint().setFakeBoldText(true);
        // OR-ing keeps the paint's existing flags and adds strike-through, so binding a recycled
        // row again leaves the result unchanged.
        originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        //先计算图片的宽高
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        //实现图片为正方形的
        final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Width and height use the same formula, so the image is square. For example, if dp2px
        // turns 16dp into 48px, a 1080px-wide screen gives 540 − 48 = 492px per side.
        lp.width = (outMetrics.widthPixels / 2) - DensityUtil.dp2px(context,16f);
        lp.height =(outMetrics.widthPixels / 2) - DensityUtil.dp2px(context,16f);
        imageView.setLayoutParams(lp);
        // promotionBg receives the very same LayoutParams object, so the overlay takes the image's
        // size.
        promotionBg.setLayoutParams(lp);
        //宣传文案
        final ViewGroup.LayoutParams tvlp = tvDeclare.getLayoutParams();
        // The slogan gets the same width as the image.
        tvlp.width= (outMetrics.widthPixels / 2) - DensityUtil.dp2px(context,16f);
        tvDeclare.setLayoutParams(tvlp);
        /*
         * 左侧布局左内边距为12，右内边距为4
         * 右侧布局左内边距为4，右内边距为12
         */
        if(helper.getLayoutPosition()%2==0){
            // Even positions (0, 2, 4, …) put the wider 12dp padding on the left and odd positions
            // put it on the right; both add 6dp at the bottom.
            linearLayout.setPadding(DensityUtil.dp2px(context,12f),0,
                    DensityUtil.dp2px(context,4f),DensityUtil.dp2px(context,6f));
        }else{
            linearLayout.setPadding(DensityUtil.dp2px(context,4f),0,
                    DensityUtil.dp2px(context,12f),DensityUtil.dp2px(context,6f));
        }
        tvName.setText(item.getProductName());
        // setFlags replaces every paint flag with anti-aliasing alone, so any flag left on a
        // recycled name view is cleared.
        tvName.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        // The slogan shows only when it has text and the item has no activity image. INVISIBLE
        // rather than GONE keeps the slogan's space in the layout.
        if(!TextUtils.isEmpty(item.getWindowContent())&&TextUtils.isEmpty(item.getActivityImg())){
            tvDeclare.setVisibility(View.VISIBLE);
            tvDeclare.setText(item.getWindowContent());
        }else{//无宣传文案或存在活动图片
            tvDeclare.setVisibility(View.INVISIBLE);
        }
        // String.valueOf compares the category as text. Category 3 shows the raw sell-price string
        // with no currency sign and hides the original price.
        if("3".equals(String.valueOf(item.getTopCategoryId()))){
            sellPrice.setTextSize(16);
            helper.setVisible(R.id.originalPrice, false);
            helper.setText(R.id.sellPrice, item.getSellPrice());
        }else{
            // An isOpenPrice of 1 replaces both prices with a fixed notice at 15sp.
            if(item.getIsOpenPrice()==1){//价格没有开放
                helper.setVisible(R.id.originalPrice, false);
                helper.setText(R.id.sellPrice, "无法查看价格");
                sellPrice.setTextSize(15);
            }else { //价格有开放
                sellPrice.setTextSize(16);
                helper.setVisible(R.id.originalPrice, true);
                // Both price strings must parse as decimals here; they are rounded half-up to two
                // places, so "12.345" becomes 12.35.
                BigDecimal b1 = new BigDecimal(item.getSellPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);//出售价格
                BigDecimal b2 = new BigDecimal(item.getOriginalPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);//原价
                // Prices that isIntegerValue accepts print without decimals. Others go through
                // doubleValue, which drops trailing zeros, so "12.50" shows as "¥12.5" and
                // "12.345" as "¥12.35".
                helper.setText(R.id.originalPrice,TextFormatUtil.isIntegerValue(item.getOriginalPrice())?"¥"+b2.intValue():"¥"+b2.doubleValue());
                helper.setText(R.id.sellPrice,TextFormatUtil.isIntegerValue(item.getSellPrice())?"¥"+b1.intValue():"¥"+b1.doubleValue());

            }
        }
        //主图
        Glide.with(context).load(item.getProductImg())
                .apply(RequestOptions.placeholderOf(R.mipmap.good_default)
                        .transform(new RoundedCornersTransformation(context)))
                .into(imageView);
        //活动图
        if(!TextUtils.isEmpty(item.getActivityImg())) {
            // The overlay uses the transformation with a radius argument of 8, while the main
            // image uses its one-argument form.
            promotionBg.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getActivityImg()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,8))).into(promotionBg);
        }else{
            // GONE hides any overlay left on a recycled row.
            promotionBg.setVisibility(View.GONE);
        }
        //活动标签
        if(!TextUtils.isEmpty(item.getLabelImg())) {
            promotionTag.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getLabelImg()).apply(RequestOptions.centerCropTransform()).into(promotionTag);
        }else{
            promotionTag.setVisibility(View.GONE);
        }
    }
}
