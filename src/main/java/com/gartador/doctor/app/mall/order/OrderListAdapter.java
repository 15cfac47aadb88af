/*
 * Binds each order to a list row, inflating one sub-view per product into the row's container and
 * setting the status text, bottom bar and two action buttons from the order's status code. convert
 * runs on every bind: it resets the shared totalQuantity and totalAmount fields, then calls
 * createProductView once per product, which adds to those totals and writes either a running total
 * (displayMode 0) or a rebate amount (displayMode 2) on each product view. The displayMode block
 * at the end of convert decides the bottom bar's final visibility.
 */
package com.gartador.doctor.app.mall.order;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.RoundedBitmapTransform;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.MyOrder;
import com.gartador.doctor.entity.Product;

import java.math.BigDecimal;
import java.util.List;

public class OrderListAdapter extends BaseQuickAdapter<MyOrder.Order,BaseViewHolder> {

    /**
     * 0为订单列表 2为佣金订单
     */
    private int displayMode = 0;

    public OrderListAdapter(@Nullable List<MyOrder.Order> data,int displayMode) {
        super(R.layout.item_my_order_list, data);
        this.displayMode = displayMode;
    }

    /**
     * Status branches are independent ifs, so a status matching none of them leaves the status
     * text and buttons as the row last had them.
     */
    @Override
    protected void convert(BaseViewHolder helper, MyOrder.Order item) {
        // Registers both buttons as child-click targets on every bind, since any order may show
        // either button.
        helper.addOnClickListener(R.id.btnStatusLeft);
        helper.addOnClickListener(R.id.btnStatusRight);
        // Passed to createProductView as parent, where it builds each view's tag and, in mode 2,
        // indexes mData to fetch this order again.
        int i = helper.getLayoutPosition();
        LinearLayout contaner = helper.getView(R.id.container);
        List<Product> productList = item.getMallOrderProductDtos();

        // The totals live in fields shared with createProductView, so they must be reset per order
        // or earlier rows' sums would carry into this one.
        totalQuantity = 0;
        totalAmount = new BigDecimal("0");

        // Recycled rows still hold the previous order's product views; without clearing, products
        // would pile up.
        contaner.removeAllViews();
        // A null or empty product list leaves the container empty and the totals at zero.
        if (productList != null && productList.size() > 0) {
            for (int x = 0; x < productList.size(); x++) {
                Product product = productList.get(x);
                contaner.addView(createProductView(i, x, productList.size(), product));
            }

        }
        //等待付款
        if (String.valueOf(item.getStatus()).equals("10")) {
            helper.setText(R.id.tvStatus,"等待付款");
            helper.setVisible(R.id.llBottom,true);
            helper.setVisible(R.id.btnStatusLeft,true);
            helper.setVisible(R.id.btnStatusRight,true);
            helper.setVisible(R.id.tvConsignee,false);
            helper.setText(R.id.btnStatusLeft,"取消订单");
            helper.setText(R.id.btnStatusRight,"付款");
            helper.setBackgroundRes(R.id.btnStatusLeft,R.drawable.white_shape_2dp);
            helper.setTextColor(R.id.btnStatusLeft,mContext.getResources().getColor(R.color.color_content));
            helper.setBackgroundRes(R.id.btnStatusRight,R.drawable.shape_pay_bg);
            helper.setTextColor(R.id.btnStatusRight,mContext.getResources().getColor(R.color.white));
        }
        //待发货
        if (String.valueOf(item.getStatus()).equals("20")) {//如果已支付
            helper.setVisible(R.id.llBottom,true);
            helper.setVisible(R.id.btnStatusLeft,false);
            helper.setVisible(R.id.btnStatusRight,true);
            helper.setVisible(R.id.tvConsignee,false);//收货人数据
            helper.setText(R.id.tvStatus,"商家处理中");
            helper.setText(R.id.btnStatusRight,"再次购买");
            helper.setBackgroundRes(R.id.btnStatusRight,R.drawable.shape_order_confirm_received);
            helper.setTextColor(R.id.btnStatusRight,mContext.getResources().getColor(R.color.color_FB5353));
        }
        //待收货
        if (String.valueOf(item.getStatus()).equals("40")) {//如果已支付
            helper.setText(R.id.tvStatus,"卖家已发货");
            helper.setVisible(R.id.llBottom,true);
            helper.setVisible(R.id.btnStatusLeft,false);
            helper.setVisible(R.id.btnStatusRight,true);
            helper.setVisible(R.id.tvConsignee,false);//收货人数据
            // Shipped orders normally get "confirm receipt", but orderType 1 with payType 0 shows
            // the payment button styling instead.
            if (item.getOrderType() == 1 && item.getPayType() == 0){
                helper.setText(R.id.btnStatusRight,"付款");
                helper.setBackgroundRes(R.id.btnStatusRight,R.drawable.shape_pay_bg);
                helper.setTextColor(R.id.btnStatusRight,mContext.getResources().getColor(R.color.white));
            }else {
                helper.setText(R.id.btnStatusRight,"确认收货");
                helper.setBackgroundRes(R.id.btnStatusRight,R.drawable.shape_order_confirm_received);
                helper.setTextColor(R.id.btnStatusRight,mContext.getResources().getColor(R.color.color_FB5353));
            }
        }
        //交易成功
        if (String.valueOf(item.getStatus()).equals("50")) {//如果已支付
            helper.setText(R.id.tvStatus,"交易成功");
            // For userType 2 both buttons are hidden and the receiver's name and phone are shown
            // instead.
            if (item.getUserType() == 2){
                helper.setVisible(R.id.btnStatusLeft,false);
                helper.setVisible(R.id.btnStatusRight,false);
                helper.setVisible(R.id.llBottom,true);
                helper.setVisible(R.id.tvConsignee,true);//收货人数据
                helper.setText(R.id.tvConsignee,"收货人：" + item.getReceiverName() + " " + item.getReceiverPhone());
            }else {
                helper.setVisible(R.id.tvConsignee,false);//收货人数据
                helper.setVisible(R.id.llBottom,true);
                helper.setVisible(R.id.btnStatusLeft,false);
                helper.setVisible(R.id.btnStatusRight,true);
                helper.setText(R.id.btnStatusLeft,"删除订单");
                helper.setText(R.id.btnStatusRight,"再次购买");
                helper.setBackgroundRes(R.id.btnStatusRight,R.drawable.shape_order_confirm_received);
                helper.setTextColor(R.id.btnStatusRight,mContext.getResources().getColor(R.color.color_FB5353));
            }

        }
        //交易关闭
        if (String.valueOf(item.getStatus()).equals("60")) {
            // llBottom is hidden and then shown again here; its final state is set anyway by the
            // displayMode block below.
            helper.setText(R.id.tvStatus,"交易关闭");
            helper.setVisible(R.id.tvConsignee,false);//收货人数据
            helper.setVisible(R.id.llBottom,false);
            helper.setVisible(R.id.btnStatusLeft,false);
            helper.setVisible(R.id.btnStatusRight,true);
            helper.setBackgroundRes(R.id.btnStatusRight,R.drawable.white_shape_2dp);
            helper.setText(R.id.btnStatusRight,"删除订单");
            helper.setTextColor(R.id.btnStatusRight,mContext.getResources().getColor(R.color.color_content));
            helper.setVisible(R.id.llBottom,true);
        }
        //交易取消
        if (String.valueOf(item.getStatus()).equals("0")) {
            helper.setText(R.id.tvStatus,"交易取消");
            helper.setVisible(R.id.tvConsignee,false);//收货人数据
            helper.setVisible(R.id.llBottom,false);
            helper.setVisible(R.id.btnStatusLeft,false);
            helper.setVisible(R.id.btnStatusRight,true);
            helper.setBackgroundRes(R.id.btnStatusRight,R.drawable.white_shape_2dp);
            helper.setTextColor(R.id.btnStatusRight,mContext.getResources().getColor(R.color.color_content));
            helper.setText(R.id.btnStatusRight,"删除订单");
            helper.setVisible(R.id.llBottom,true);
        }
        //已退款
        if (String.valueOf(item.getStatus()).equals("70")) {//如果已支付
            helper.setText(R.id.tvStatus,"已退款");
            helper.setVisible(R.id.tvConsignee,false);//收货人数据
            helper.setVisible(R.id.btnStatusLeft,false);
            helper.setVisible(R.id.btnStatusRight,true);
            helper.setBackgroundRes(R.id.btnStatusRight,R.drawable.white_shape_2dp);
            helper.setTextColor(R.id.btnStatusRight,mContext.getResources().getColor(R.color.color_content));
            helper.setText(R.id.btnStatusRight,"删除订单");
            helper.setVisible(R.id.llBottom,true);
        }

        // The order-source marker appears only for sourceType 4.
        if (item.getSourceType() == 4){
            helper.setVisible(R.id.orderFrom,true);
        }else {
            helper.setVisible(R.id.orderFrom,false);
        }

        // Runs after all status branches, so in mode 2 it overrides whatever they set for
        // llBottom, and it always sets the divider.
        if (displayMode == 2){
            helper.setVisible(R.id.llBottom,false);
            helper.setVisible(R.id.line,false);
        }else {
            helper.setVisible(R.id.llBottom,true);
            helper.setVisible(R.id.line,true);
        }
    }

    /**
     * Only meaningful during a single convert call; createProductView reads and updates them as it
     * adds each product.
     */
    private int totalQuantity = 0;
    private BigDecimal totalAmount ;

    /**
     * parent is the row's layout position and children the product index, giving tags such as
     * "3-1" for the second product of row 3.
     */
    private View createProductView(int parent, int children, int siblingsCount, Product product) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_my_order_sub_item, null);
        v.setTag(parent + "-" + children);

        // Quantity counts gift items too, while the amount below skips them.
        totalQuantity += product.getProductQuantity();
        if (product.getIsGift() == 0) {
            // Each line is rounded to two places half-up before being added, e.g. unit price 19.99
            // times 3 gives 59.97; added to a running 10.00 it makes 69.97.
            BigDecimal tempAmount = new BigDecimal(product.getAmortizedUnitPrice())
                    .multiply(new BigDecimal(product.getProductQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);

            totalAmount = totalAmount.add(tempAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
        }




        // headerImage receives the product photo and goodsImage the activity image, despite the
        // ids they are found by.
        ImageView headerImage = (ImageView) v.findViewById(R.id.goodsImage);
        ImageView goodsImage = (ImageView) v.findViewById(R.id.activityImage);
        TextView goodsTitle = (TextView) v.findViewById(R.id.goodsTitle);
        TextView goodsType = (TextView) v.findViewById(R.id.goodsType);
        TextView price = (TextView) v.findViewById(R.id.goodsPrice);
        TextView count = (TextView) v.findViewById(R.id.goodsCount);
        TextView tvOrderCount = (TextView) v.findViewById(R.id.tvOrderCount);
        TextView tvGift = (TextView) v.findViewById(R.id.tvGift);



        goodsTitle.setText(product.getProductName());
        // INVISIBLE rather than GONE keeps the spec line's space so the layout does not shift.
        if (TextUtils.isEmpty(product.getProductSkuName())) {
            goodsType.setVisibility(View.INVISIBLE);
        } else {
            goodsType.setVisibility(View.VISIBLE);
            goodsType.setText(product.getProductSkuName());
        }
        count.setText("x"+product.getProductQuantity());
        if (!TextUtils.isEmpty(product.getProductImage())){
            // The image field may hold several comma-separated URLs; only the first is loaded,
            // with a placeholder shown and corners rounded by 6.
            String[] images = product.getProductImage().split(",");
            Glide.with(mContext).load(images[0])
                    .apply(RequestOptions.placeholderOf(R.mipmap.good_default)
                            .transform(new RoundedBitmapTransform(mContext, 6)))
                    .into(headerImage);
        }


        // Without an activity image the view is removed from layout with GONE.
        if (!TextUtils.isEmpty(product.getActivityImg())) {
            goodsImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(product.getActivityImg())
                    .apply(RequestOptions.bitmapTransform(new RoundedBitmapTransform(mContext, 6)))
                    .into(goodsImage);

        } else {
            goodsImage.setVisibility(View.GONE);
        }

        // Gift items show a fixed zero price and the gift label whatever their unit price is.
        if (product.getIsGift() == 1){
            tvGift.setVisibility(View.VISIBLE);
            price.setText("¥0.0");
        }else {
            price.setText("¥"+product.getAmortizedUnitPrice());
            tvGift.setVisibility(View.GONE);
        }

        // Written on every product view with the totals so far, so with quantities 2 and 1 the
        // first view reads 2 items and the second 3 items, the second also carrying the full
        // amount.
        if (displayMode == 0){
            tvOrderCount.setText("共" + totalQuantity + "件商品 合计：" + TextFormatUtil.formatPrice(totalAmount.toString()));
        }else if (displayMode == 2){
            // The order is looked up again through mData by position, since only the product is
            // passed in.
            String status = String.valueOf(mData.get(parent).getStatus());
            // Rebate text is written only for statuses 50, 40, 10 and 20; other statuses leave the
            // layout's default text.
            if (status.equals("50")||status.equals("40")||status.equals("10")||status.equals("20")){
                // A zero or negative rebate blanks the text.
                if (mData.get(parent).getPayDoctorAmount() > 0.00) {
                    String amount_before = TextFormatUtil.formatPrice(String.valueOf(mData.get(parent).getPayDoctorAmount()));
                    // Status 50 labels the sum as cashback paid, the other three as expected
                    // cashback. Both prefixes are six characters long, matching the 6 passed
                    // alongside the formatted amount's length.
                    if (status.equals("50")){
                        tvOrderCount.setText(TextFormatUtil.applyColorSpan("返现金额: "+amount_before,Color.parseColor("#FF5A49"),6,amount_before.length()));
                    }else {
                        tvOrderCount.setText(TextFormatUtil.applyColorSpan("预计返现: "+amount_before,Color.parseColor("#FF5A49"),6,amount_before.length()));
                    }
                }else {
                    tvOrderCount.setText("");
                }
            }
        }

        return v;
    }
}
