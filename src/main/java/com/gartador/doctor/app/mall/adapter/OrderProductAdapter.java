/*
 * Binds cart or order items to order_product_list rows. Each row gets the name rendered as HTML,
 * "x" plus the quantity, and the catalog name. The price slot holds a price or a drug code, chosen
 * by the type set through setType. It also gets the first of the comma-separated product images,
 * and label and activity badges shown only when their URLs are non-empty.
 */
package com.gartador.doctor.app.mall.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.RoundedCornersTransformation;

import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.util.TextFormatUtil;

import java.util.List;

public class OrderProductAdapter extends BaseQuickAdapter<CartItemBean, BaseViewHolder> {
    private String type;

    public OrderProductAdapter(List<CartItemBean> data) {
        super(R.layout.order_product_list, data);
    }

    /**
     * Must be called before any row binds, since convert calls type.equals("3") on this field.
     */
    public void setType(String type){
            this.type = type;
    }
    @Override
    protected void convert(BaseViewHolder helper, CartItemBean item) {
        helper.setText(R.id.order_name, Html.fromHtml(item.getProductName()));
        helper.setText(R.id.order_num, "x" + item.getQuantity());
        helper.setText(R.id.order_format, item.getCatalogName());
        // Type "3" puts the drug code in the price slot; any other type shows the purchase price
        // formatted by TextFormatUtil.
        if (!type.equals("3")) {
            helper.setText(R.id.order_price, TextFormatUtil.formatPrice(item.getPurchasePrice().toString()));
        } else {
            helper.setText(R.id.order_price, item.getDrugCode());
        }

        if (!TextUtils.isEmpty(item.getProductImg())) {
            // Only the first URL is loaded: "a.jpg,b.jpg" loads a.jpg; with no comma the whole
            // string is used.
            String[] goodImageList = item.getProductImg().split(",");

            Glide.with(context)
                    .load(goodImageList[0])
                    .apply(RequestOptions.centerCropTransform()
                            .placeholder(R.mipmap.good_default)
                            .transform(new RoundedCornersTransformation(context)))
                    .into((ImageView) helper.getView(R.id.order_image));
        }
        if (!TextUtils.isEmpty(item.getLabelImg())) {
            // Visibility is set in both branches because a recycled row would otherwise keep the
            // badge of an earlier item; the activity badge below follows the same rule.
            helper.setVisible(R.id.order_promotion, true);
            Glide.with(context)
                    .load(item.getLabelImg())
                    .into((ImageView) helper.getView(R.id.order_promotion));
        } else {
            helper.setVisible(R.id.order_promotion, false);
        }
        if (!TextUtils.isEmpty(item.getActivityImg())) {
            helper.setVisible(R.id.order_image_activity, true);
            Glide.with(context)
                    .load(item.getActivityImg())
                    .into((ImageView) helper.getView(R.id.order_image_activity));
        } else {
            helper.setVisible(R.id.order_image_activity, false);
        }

    }
}
