/*
 * Renders cart rows from CartItemBean: name, quantity, spec, price or drug code, checkbox, the
 * product, activity and label images, and an invalid-item state. The host sets mallType and the
 * selected row through the two setters, and convert reads both on each bind. Each interactive
 * child is registered as a click target, and the content area also as a long-click target, so the
 * host's child listeners receive events by view id and position.
 */
package com.gartador.doctor.app.mall.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.RoundedBitmapTransform;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.CartItemBean;

import java.util.List;

public class CartItemAdapter extends BaseQuickAdapter<CartItemBean, BaseViewHolder> {
    /**
     * Layout position whose button panel is shown; -1 shows it on no row. setSelectedPosition
     * redraws every row so that the previous selection hides.
     */
    private int selectedPosition = -1;
    /**
     * Built once and shared by the product and activity images: good_default placeholder, a
     * rounded-corner transform of radius 4, and disk caching of the transformed resource.
     */
    private RequestOptions imageOptions;
    /**
     * A value of "3" swaps the price for the drug code. convert calls equals on this field, so
     * setMallType must run before any rows bind.
     */
    private String mallType;

    public CartItemAdapter(List<CartItemBean> list) {
        super(R.layout.cart_list_item, list);
        imageOptions = RequestOptions.placeholderOf(R.mipmap.good_default)
                .transform(new RoundedBitmapTransform(context, 4))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setMallType(String mallType) {
        this.mallType = mallType;
    }

    @Override
    protected void convert(BaseViewHolder helper, CartItemBean item) {
        ImageView image_activity = (ImageView) helper.getView(R.id.cart_image_activity);
        ImageView imageView = (ImageView) helper.getView(R.id.cart_image);
        if (selectedPosition == helper.getLayoutPosition()) {
            helper.setVisible(R.id.cart_btn_layout, true);
        } else {
            helper.setVisible(R.id.cart_btn_layout, false);
        }
        helper.setText(R.id.cart_name, Html.fromHtml(item.getProductName()));
        helper.setText(R.id.tv_device_num, item.getQuantity() + "");
        helper.setText(R.id.cart_format, item.getCatalogName());
        if (!mallType.equals("3")) {
            helper.setText(R.id.cart_price, TextFormatUtil.formatPrice(item.getPurchasePrice().toString()));
        } else {
            helper.setText(R.id.cart_price, item.getDrugCode());
        }
        helper.setChecked(R.id.cart_check, item.isCheck());
        // A quantity of 1 or less greys the minus icon, but the click is still registered and
        // reaches the host.
        if (item.getQuantity() <= 1) {
            helper.setImageResource(R.id.tv_reduce_num, R.mipmap.icon_reduce_grey);
        } else {
            helper.setImageResource(R.id.tv_reduce_num, R.mipmap.icon_reduce_black);
        }
        ((TextView) helper.getView(R.id.cart_price)).getPaint().setFakeBoldText(true);
        if (!TextUtils.isEmpty(item.getProductImg())) {
            // The field may hold several comma-separated URLs, and only the first one is shown.
            String[] imgs = item.getProductImg().split(",");
            Glide.with(context).load(imgs[0])
                    .apply(imageOptions).into(imageView);
        } else {
            // Loading null still applies imageOptions, so a row with no image shows the
            // placeholder rather than a picture left from a recycled row.
            Glide.with(context).load((String) null)
                    .apply(imageOptions).into(imageView);
        }
        if (!TextUtils.isEmpty(item.getActivityImg())) {
            helper.setVisible(R.id.cart_image_activity, true);
            Glide.with(context).load(item.getActivityImg())
                    .apply(imageOptions).into(image_activity);
        } else {
            helper.setVisible(R.id.cart_image_activity, false);
        }
        // Status 1 marks an invalid item: the checkbox, price and quantity controls hide and the
        // cart_lose label shows. Any other status shows the normal controls.
        if (item.getStatus() == 1) {
            helper.setVisible(R.id.cart_check, false);
            helper.setVisible(R.id.cart_lose, true);
            helper.setVisible(R.id.cart_price, false);
            helper.setVisible(R.id.layout_num, false);
        } else {
            helper.setVisible(R.id.cart_check, true);
            helper.setVisible(R.id.cart_lose, false);
            helper.setVisible(R.id.cart_price, true);
            helper.setVisible(R.id.layout_num, true);
        }

        if (!TextUtils.isEmpty(item.getLabelImg())) {
            helper.setVisible(R.id.cart_promotion, true);
            Glide.with(context).load(item.getLabelImg()).into((ImageView) helper.getView(R.id.cart_promotion));
        } else {
            helper.setVisible(R.id.cart_promotion, false);
        }


        helper.addOnLongClickListener(R.id.cart_content_layout); //设置商品标签的长按事件
        helper.addOnClickListener(R.id.cart_content_layout); //设置商品标签的点击事件
        helper.addOnClickListener(R.id.cart_check_layout); //设置商品标签的选中事件
        helper.addOnClickListener(R.id.tv_reduce_num);// 设置减少商品数量的事件
        helper.addOnClickListener(R.id.tv_add_num);//设置增加商品数量的事件
        helper.addOnClickListener(R.id.cart_delete);//设置删除商品的事件
        helper.addOnClickListener(R.id.cart_btn_layout);//设置弹出框的事件
    }
}
