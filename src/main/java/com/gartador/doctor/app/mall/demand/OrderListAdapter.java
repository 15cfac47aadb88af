/*
 * Binds each demand order to a row with a status label, one action button and one child view per
 * product, inflated fresh on every bind. The button is registered as a child click target, so taps
 * reach the fragment's onItemChildClick, where the status chooses the action. The button text set
 * here has to stay in step with that mapping.
 */
package com.gartador.doctor.app.mall.demand;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.b.BaseExpandableAdapter;
import aio.yftx.library.b.QuickViewHolder;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.MyOrder;
import com.gartador.doctor.entity.Product;
import com.gartador.doctor.util.RoundedBitmapTransform;

import java.util.List;

public class OrderListAdapter extends BaseExpandableAdapter<MyOrder.Order, QuickViewHolder> {

    public OrderListAdapter(@Nullable List<MyOrder.Order> data) {
        super(R.layout.item_my_order_list, data);
    }

    @Override
    protected void convert(QuickViewHolder helper, MyOrder.Order item) {
        // Without this registration, button taps would not be delivered to the
        // OnItemChildClickListener.
        helper.addOnClickListener(R.id.btnStatusRight);
        // Status 0 hides the button, although text is still set on it below.
        if (item.getStatus() == 0) {
            helper.setVisible(R.id.btnStatusRight, false);
        } else {
            helper.setVisible(R.id.btnStatusRight, true);
        }
        int position = helper.getLayoutPosition();
        LinearLayout container = (LinearLayout) helper.getView(R.id.container);
        List<Product> goodsList = item.getMallOrderProductDtos();
        // Rows are recycled, so product views left from a previously bound order are removed
        // before this order's are added. A null or empty product list leaves the container empty.
        container.removeAllViews();
        if (goodsList != null && goodsList.size() > 0) {
            for (int i = 0; i < goodsList.size(); i++) {
                container.addView(createSubItemView(position, i, goodsList.get(i)));
            }
        }

        // Each listed status sets both the status label and the button text.
        if (item.getStatus() == 0) {
            helper.setText(R.id.tvStatus, "待审核");
            helper.setText(R.id.btnStatusRight, "删除需求");
            helper.setTextColor(R.id.btnStatusRight, mContext.getResources().getColor(R.color.color_content));
        }
        if (item.getStatus() == 10) {
            helper.setText(R.id.tvStatus, "待处理");
            helper.setText(R.id.btnStatusRight, "取消需求");
            helper.setTextColor(R.id.btnStatusRight, mContext.getResources().getColor(R.color.color_content));
        }
        if (item.getStatus() == 40) {
            helper.setText(R.id.tvStatus, "已处理");
            helper.setText(R.id.btnStatusRight, "取消需求");
            helper.setTextColor(R.id.btnStatusRight, mContext.getResources().getColor(R.color.color_content));
        }
        if (item.getStatus() == 50) {
            helper.setText(R.id.tvStatus, "已完成");
            helper.setText(R.id.btnStatusRight, "再次需求");
            helper.setTextColor(R.id.btnStatusRight, mContext.getResources().getColor(R.color.color_content));
        }
        if (item.getStatus() == 60) {
            helper.setText(R.id.tvStatus, "已关闭");
            helper.setText(R.id.btnStatusRight, "删除需求");
            helper.setTextColor(R.id.btnStatusRight, mContext.getResources().getColor(R.color.color_content));
        }
    }

    private View createSubItemView(int parentPosition, int position, Product goodsDto) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_order_sub_item, null);
        // The tag joins the row index and the product index, for example "2-0" for the first
        // product in row 2.
        view.setTag(parentPosition + "-" + position);
        ImageView ivLogo = (ImageView) view.findViewById(R.id.goodsImage);
        TextView tvTitle = (TextView) view.findViewById(R.id.goodsTitle);
        TextView tvType = (TextView) view.findViewById(R.id.goodsType);
        TextView tvPrice = (TextView) view.findViewById(R.id.goodsPrice);
        TextView tvAmount = (TextView) view.findViewById(R.id.goodsCount);
        tvTitle.setText(goodsDto.getProductName());
        if (TextUtils.isEmpty(goodsDto.getProductSkuName())) {
            // INVISIBLE rather than GONE keeps the view's layout space when there is no variant
            // name.
            tvType.setVisibility(View.INVISIBLE);
        } else {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(goodsDto.getProductSkuName());
        }
        tvPrice.setText(goodsDto.getDrugCode());
        // Prefixes the quantity with x, so a quantity of 3 shows as "x3".
        tvAmount.setText("x" + goodsDto.getProductQuantity());
        // The placeholder shows until the image loads, and the transform rounds the corners with
        // radius argument 6.
        Glide.with(mContext).load(goodsDto.getProductImage())
                .apply(RequestOptions.placeholderOf(R.mipmap.good_default).transform(new RoundedBitmapTransform(mContext, 6)))
                .into(ivLogo);
        return view;
    }
}
