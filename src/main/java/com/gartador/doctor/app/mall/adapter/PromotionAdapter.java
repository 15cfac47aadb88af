/*
 * Lists promotion offers and groups consecutive rows of the same promotion. A row shows the
 * promotion name above its offer text only when that name starts a new group, and the 活动： label is
 * visible on the first row only. Offer text comes from PromotionTextUtils.buildOfferText. The
 * row's gift images are rebuilt inside its container on every bind.
 */
package com.gartador.doctor.app.mall.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.PromotionTextUtils;
import com.gartador.doctor.entity.PromotionInfo;

import java.util.List;

public class PromotionAdapter extends BaseQuickAdapter<PromotionInfo.PromotionOfferOuts, BaseViewHolder> {

    public PromotionAdapter(List<PromotionInfo.PromotionOfferOuts> data) {
        super(R.layout.list_activity_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PromotionInfo.PromotionOfferOuts item) {
        TextView tvActivity = (TextView) helper.getView(R.id.tvActivity);
        // The first row always carries the name. For names A, A, B, the name appears on rows 0 and
        // 2 only.
        if (helper.getLayoutPosition() == 0) {
            helper.setText(R.id.promotion_name, item.getPromotionName() + "\n\n" + PromotionTextUtils.buildOfferText(item.getBizType(), item.getType(), item));
        } else {//与上一条数据的活动名称相同， 不显示活动名称，直接显示活动内容
            if (TextUtils.isEmpty(item.getPromotionName())) {
                // A nameless row borrows the first row's bizType and type but formats its own
                // offer values.
                helper.setText(R.id.promotion_name, PromotionTextUtils.buildOfferText(data.get(0).getBizType(), data.get(0).getType(), item));
            } else {
                if (item.getPromotionName().equals(data.get(helper.getLayoutPosition() - 1).getPromotionName())) {
                    helper.setText(R.id.promotion_name, PromotionTextUtils.buildOfferText(item.getBizType(), item.getType(), item));
                } else {
                    helper.setText(R.id.promotion_name, item.getPromotionName() + "\n\n" + PromotionTextUtils.buildOfferText(item.getBizType(), item.getType(), item));
                }
            }
        }
        if (helper.getLayoutPosition() == 0) {
            tvActivity.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in later rows, unlike GONE.
            tvActivity.setVisibility(View.INVISIBLE);
        }
        tvActivity.setText("活动：");

        LinearLayout container = (LinearLayout) helper.getView(R.id.container);
        // Cleared first so that a recycled row doesn't keep the gifts from an earlier binding.
        container.removeAllViews();
        if (item.getGiftItemOuts() != null && item.getGiftItemOuts().size() > 0) {
            for (PromotionInfo.GiftItemOuts giftItem : item.getGiftItemOuts()) {
                helper.setVisible(R.id.promotion_gift_layout, true);
                View view = View.inflate(context, R.layout.layout_iamge_gift, null);
                ImageView image = (ImageView) view.findViewById(R.id.promotion_gift_img);

                // A gift with no image still adds an empty ImageView. When there are several
                // comma-separated URLs, only the first one loads.
                if (!TextUtils.isEmpty(giftItem.getProductImg())) {
                    String[] imgs = giftItem.getProductImg().split(",");
                    Glide.with(context).load(imgs[0])
                            .apply(RequestOptions.placeholderOf(R.mipmap.good_default)).into(image);
                }
                container.addView(image);
            }
        } else {
            helper.setVisible(R.id.promotion_gift_layout, false);
        }

        helper.addOnClickListener(R.id.promotion_gift_img);

    }
}
