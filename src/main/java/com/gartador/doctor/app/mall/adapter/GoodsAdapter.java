/*
 * Binds mall goods to the grid cells used by CouponFragment. Each cell gets a square image sized
 * from the screen width, left- or right-column padding, an optional promotional overlay and label,
 * a name, a description and a price pair. For goods whose type isn't "3", both prices are the raw
 * price plus an optional margin amount, rounded to two places and shown without a fraction when
 * whole. Type "3" shows the drug code instead of prices. Glide reloads the product, activity and
 * label images on each bind.
 */
package com.gartador.doctor.app.mall.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.RoundedCornersTransformation;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.DensityUtil;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.GoodsInfo;

import java.math.BigDecimal;
import java.util.List;

public class GoodsAdapter extends BaseQuickAdapter<GoodsInfo.MallGoods, BaseViewHolder> {

    public GoodsAdapter(List<GoodsInfo.MallGoods> data) {
        super(R.layout.item_mall_child, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void convert(BaseViewHolder helper, GoodsInfo.MallGoods item) {
        ImageView ivImage = (ImageView) helper.getView(R.id.ivImage);
        ImageView ivPromotionBg = (ImageView) helper.getView(R.id.ivPromotionBg);
        TextView tvDeclare = (TextView) helper.getView(R.id.tvDeclare);
        helper.setText(R.id.tvName, Html.fromHtml(item.getProductName()));
        TextView originalPrice = (TextView) helper.getView(R.id.originalPrice);
        // Adds strike-through to the existing paint flags instead of replacing them.
        originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        LinearLayout layout_good = (LinearLayout) helper.getView(R.id.layout_good);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params = ivImage.getLayoutParams();
        // Half the screen width minus 16dp, used for both width and height. On a 1080-pixel-wide
        // screen that is 540 pixels less the converted 16dp.
        params.width = dm.widthPixels / 2 - DensityUtil.dp2px(context, 16f);
        params.height = dm.widthPixels / 2 - DensityUtil.dp2px(context, 16f);
        ivImage.setLayoutParams(params);
        // Both views receive the same LayoutParams object, so the overlay gets the same size as
        // the product image.
        ivPromotionBg.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = tvDeclare.getLayoutParams();
        params1.width = dm.widthPixels / 2 - DensityUtil.dp2px(context, 16f);
        tvDeclare.setLayoutParams(params1);

        // In the two-column grid, even positions are the left column and get 12dp outside and 4dp
        // toward the middle; odd positions mirror this.
        if (helper.getLayoutPosition() % 2 == 0) {
            layout_good.setPadding(DensityUtil.dp2px(context, 12f),
                    DensityUtil.dp2px(context, 12f),
                    DensityUtil.dp2px(context, 4f),
                    DensityUtil.dp2px(context, 6f));
        } else {
            layout_good.setPadding(DensityUtil.dp2px(context, 4f),
                    DensityUtil.dp2px(context, 12f),
                    DensityUtil.dp2px(context, 12f),
                    DensityUtil.dp2px(context, 6f));
        }

        // The description shows only when there is no activity overlay image.
        if (!TextUtils.isEmpty(item.getWindowContent()) && TextUtils.isEmpty(item.getActivityImg())) {
            helper.setVisible(R.id.tvDeclare, true);
            helper.setText(R.id.tvDeclare, item.getWindowContent());
        } else {
            helper.setVisible(R.id.tvDeclare, false);
        }
        if (!item.getType().equals("3")) {
            String marginAmount;
            // An empty margin or "0.00" adds nothing. Any other margin, and the original price,
            // must parse as BigDecimal numbers.
            if (!TextUtils.isEmpty(item.getMarginAmount()) && !item.getMarginAmount().equals("0.00")) {
                marginAmount = item.getMarginAmount();
            } else {
                marginAmount = "0.00";
            }
            BigDecimal decimal = new BigDecimal(marginAmount);
            BigDecimal op = new BigDecimal(item.getOriginalPrice())
                    .add(decimal).setScale(2, BigDecimal.ROUND_HALF_UP);
            // The whole-number test looks at the raw price and at the sum. With "100" plus a margin
            // of 0.50, the decimal form "¥100.5" is shown.
            if (!TextFormatUtil.isIntegerValue(item.getOriginalPrice())
                    || op.remainder(BigDecimal.ONE).signum() != 0) {
                originalPrice.setText("¥" + op.doubleValue());
            } else {
                originalPrice.setText("¥" + op.intValue());
            }

            // An empty price clears the sell price text.
            if (!TextUtils.isEmpty(item.getPrice())) {
                // Uses the same margin and rounding as the original price, so both figures include
                // the margin.
                BigDecimal sp = new BigDecimal(item.getPrice())
                        .add(decimal).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (!TextFormatUtil.isIntegerValue(item.getPrice())
                        || sp.remainder(BigDecimal.ONE).signum() != 0) {
                    helper.setText(R.id.sellPrice, "¥" + sp.doubleValue());
                } else {
                    helper.setText(R.id.sellPrice, "¥" + sp.intValue());
                }
            } else {
                helper.setText(R.id.sellPrice, "");
            }
            TextView sellPrice = (TextView) helper.getView(R.id.sellPrice);
            sellPrice.getPaint().setFakeBoldText(true);

            // isOpenPrice 1 hides the struck price and shows 无法查看价格 (price not viewable) at size
            // 15. Other values restore size 16.
            if (item.getIsOpenPrice() == 1) {
                helper.setVisible(R.id.sellPrice, true);
                helper.setVisible(R.id.originalPrice, false);
                helper.setText(R.id.sellPrice, "无法查看价格");
                sellPrice.setTextSize(15);
            } else {
                sellPrice.setTextSize(16);
                // Both prices hide when the original price plus margin is zero, whatever the sell
                // price is.
                if (op.doubleValue() == 0) {
                    helper.setVisible(R.id.sellPrice, false);
                    helper.setVisible(R.id.originalPrice, false);
                } else {
                    helper.setVisible(R.id.sellPrice, true);
                    helper.setVisible(R.id.originalPrice, true);
                }
            }
        } else {
            // Type "3" puts the drug code in the sell price slot and never shows the struck price.
            helper.setVisible(R.id.sellPrice, true);
            helper.setVisible(R.id.originalPrice, false);
            helper.setText(R.id.sellPrice, item.getDrugCode());
        }
        Glide.with(context)
                .load(item.getProductImage())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context)).placeholder(R.mipmap.good_default))
                .into(ivImage);

        // The overlay is centre-cropped and rounded in the same way as the product image. It is
        // hidden when there is no activity image.
        if (!TextUtils.isEmpty(item.getActivityImg())) {
            helper.setVisible(R.id.ivPromotionBg, true);
            Glide.with(context)
                    .load(item.getActivityImg())
                    .apply(RequestOptions.centerCropTransform()
                            .transform(new RoundedCornersTransformation(context)))
                    .into(ivPromotionBg);

        } else {
            helper.setVisible(R.id.ivPromotionBg, false);
        }
        if (!TextUtils.isEmpty(item.getLabelImg())) {
            helper.setVisible(R.id.ivPromotionLabel, true);
            Glide.with(context).load(item.getLabelImg()).into((ImageView) helper.getView(R.id.ivPromotionLabel));
        } else {
            helper.setVisible(R.id.ivPromotionLabel, false);
        }
    }
}
