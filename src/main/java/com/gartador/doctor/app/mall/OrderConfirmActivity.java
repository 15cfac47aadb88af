/*
 * Shows the order confirmation screen for the cart items passed in the launch intent, works out
 * the prices and submits either a regular order or, for type "3", a demand booking. Loading runs
 * as a chain. initView calls loadPromotions, whose request on completion loads the shipping
 * address. That request on completion loads postage, and the postage reply calls refreshPrices.
 * The fields promotionInfo, couponProgramme, freight and cartItems are shared state that
 * refreshPrices reads each time it recomputes payPrice. cartItems is also sent as JSON to both the
 * postage and submit requests, and a coupon choice returned through onActivityResult triggers
 * refreshPrices again.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.adapter.OrderProductAdapter;
import com.gartador.doctor.app.mall.demand.DoctorDemandActivity;
import com.gartador.doctor.app.mall.order.MyOrderActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.CouponCalculator;
import com.gartador.doctor.util.PromotionTextUtils;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.cart.CartSplit;
import com.gartador.doctor.cart.CartSummary;
import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.MallAddressInfo;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * <p>
 * 功能描述：确认订单页面，包括常规下单和需求预定
 */
public class OrderConfirmActivity extends BaseActivity {

    RecyclerView productList;     //订单产品列表
    LinearLayout addressLayout;   //收货地址容器
    LinearLayout addressInfoLayout;   //收货地址详情容器
    TextView detailAddressText;   //收货地址详情
    TextView addAddressText;      //添加收货地址
    TextView receiverInfoText;    //收货人信息
    TextView deliveryText;        //配送方式
    TextView deliveryPriceText;   //配送费用
    TextView orderPriceText;      //订单小计
    TextView orderCountText;      //订单数量
    TextView totalPriceText;      //结算金额
    TextView totalCountText;      //结算数量
    EditText remarkEdit;          //订单备注
    TextView payButton;           //提交订单（即支付）
    ImageView positionIcon;       //地址上的位置图标
    TextView promotionText;       //订单产品优惠详情
    TextView promotionPriceText;  //订单优惠总价
    TextView originalPriceText;   //订单产品金额
    TextView couponDetailText;    //优惠券详情
    TextView couponPriceText;     //优惠券价格
    TextView freightText;         //运费

    /**
     * Made visible only by loadPostage, when some items are paid on delivery and the rest still
     * carry freight.
     */
    RelativeLayout freightLayout;

    /**
     * Selected shipping address; it stays null until showAddress runs, and the pay click refuses
     * to submit while it is null.
     */
    MallAddressInfo address;
    /**
     * Items being ordered, copied from the launch intent; refreshPrices and onActivityResult
     * rewrite their coupon ids before they are serialised for postage and submission.
     */
    private List<CartItemBean> cartItems = new ArrayList<CartItemBean>();
    private OrderProductAdapter productAdapter;
    /**
     * Current coupon plan: first the one from CouponCalculator.findBestCoupon, later the one
     * returned by the promotion screen; null means no coupon discount.
     */
    private CartSummary couponProgramme;
    /**
     * Null until the promotion request succeeds, and the promotion and coupon clicks do nothing
     * while it is null; once set, its promotion and coupon lists are never null.
     */
    private PromotionInfo promotionInfo;

    /**
     * All four are rebuilt from scratch by refreshPrices; payPrice stays null until its first run,
     * which the pay click uses to tell that prices are not ready yet.
     */
    private BigDecimal payPrice, originalTotal, promotionDiscount, couponDiscount;

    /**
     * Starts at 0, so any price computed before the postage reply excludes shipping.
     */
    private double freight = 0;  //运费
    /**
     * Stays -1 until a postage reply has been parsed.
     */
    private int deliveryType = -1;  //配送方式 0：快递  1：到付  2：部分商品到付
    /**
     * Read from the launch intent and passed unchanged to submitOrders.
     */
    private int operateType = 0;  //操作类型
    /**
     * Never null after initView: a missing "type" extra becomes an empty string, so later equals
     * calls on it cannot throw.
     */
    private String orderType;     //订单类别

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_order;
    }

    @Override
    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        titleBar.setTitle("\u786e\u8ba4\u8ba2\u5355");
        operateType = getIntent().getIntExtra("operateType", 0);
        if (getIntent().hasExtra("type")) {
            orderType = getIntent().getStringExtra("type");
        } else {
            orderType = "";
        }

        productList = findView(R.id.order_product_list);
        addressLayout = findView(R.id.layout_address);
        addressInfoLayout = findView(R.id.layout_address_info);
        detailAddressText = findView(R.id.tv_detail_address);
        addAddressText = findView(R.id.tv_add_address);
        receiverInfoText = findView(R.id.tv_info);
        deliveryText = findView(R.id.tv_delivery);
        deliveryPriceText = findView(R.id.tv_delivery_price);
        orderPriceText = findView(R.id.tv_order_price);
        orderCountText = findView(R.id.tv_order_count);
        totalPriceText = findView(R.id.tv_order_total_price);
        totalCountText = findView(R.id.tv_order_total_count);
        remarkEdit = findView(R.id.tv_order_remark);
        payButton = findView(R.id.tv_order_pay);
        positionIcon = findView(R.id.img_position);
        promotionText = findView(R.id.tv_promotion);
        promotionPriceText = findView(R.id.tv_promotion_price);
        originalPriceText = findView(R.id.tv_original_price);
        couponPriceText = findView(R.id.tv_coupon_price);
        couponDetailText = findView(R.id.tv_coupon_detail);
        TextFormatUtil.setBoldText(originalPriceText);
        freightText = findView(R.id.tvFreight);
        freightLayout = findView(R.id.freightLayout);

        // The launching intent must carry a "list" extra; addAll would throw a
        // NullPointerException if it were absent.
        List<CartItemBean> raw = (List<CartItemBean>) getIntent().getSerializableExtra("list");
        cartItems.addAll(raw);

        productAdapter = new OrderProductAdapter(cartItems);
        productAdapter.setType(orderType);

        productList.setLayoutManager(new LinearLayoutManager(context));
        productList.setAdapter(productAdapter);

        // Logs an analytics event tagged with the stored doctorId, or -1 when none is stored.
        MobclickAgent.onEvent(context, "order_confirm",
                "" + SharedPrefsUtils.getSharedValue(context, "doctorId", Integer.valueOf(-1)));

        // Type "3" is the demand-booking flow: it shows the demand remark field, hides the store,
        // order, discount and total sections, and relabels the pay button.
        if (!TextUtils.isEmpty(orderType) && orderType.equals("3")) {
            findView(R.id.layout_demand_remark).setVisibility(View.VISIBLE);
            findView(R.id.layout_store).setVisibility(View.GONE);
            findView(R.id.layout_order).setVisibility(View.GONE);
            findView(R.id.layout_discounts).setVisibility(View.GONE);
            totalPriceText.setVisibility(View.GONE);

            payButton.setText("\u63d0\u4ea4\u9884\u5b9a");
        }

        // Starts the load chain; with an empty cart nothing is requested, so neither the address
        // nor the postage is loaded.
        loadPromotions();
    }

    @Override
    public void initListener() {
        setOnClick(addressLayout);
        setOnClick(payButton);
        setOnClick(findView(R.id.layout_coupon));
        setOnClick(findView(R.id.layout_promotion));
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.layout_address:
                // Request code 401 is matched in onActivityResult, which shows the picked address.
                startActivityForResult(new Intent(this, MallPatientAddressListActivity.class), 401);
                break;
            case R.id.layout_promotion:
                if (promotionInfo == null) {
                    break;
                }
                // Collects each promotion offer once, deduplicated through List.contains and so
                // through the offer's equals. Before adding an offer it copies the parent
                // promotion's name, business type and type onto it.
                List<PromotionInfo.PromotionOfferOuts> promotionList = new ArrayList<PromotionInfo.PromotionOfferOuts>();
                for (CartItemBean cartItem : cartItems) {
                    for (PromotionInfo.PromotionOutBean promotionOut : promotionInfo.getPromotionOuts()) {
                        for (PromotionInfo.PromotionOfferOuts promotionOfferOut : promotionOut.getPromotionOfferOuts()) {
                            if (!promotionList.contains(promotionOfferOut)) {
                                promotionOfferOut.setPromotionName(promotionOut.getName());
                                promotionOfferOut.setBizType(promotionOut.getBizType());
                                promotionOfferOut.setType(promotionOut.getType());
                                promotionList.add(promotionOfferOut);
                            }
                        }
                    }
                }
                Intent intent0 = new Intent(context, GoodsPromotionActivity.class);
                intent0.putExtra("promotion", promotionInfo);
                intent0.putExtra("showPromotion", true);
                // The cast selects the Serializable overload of putExtra; an ArrayList is
                // Serializable.
                intent0.putExtra("promotionList", (Serializable) promotionList);
                intent0.putExtra("type", "order");
                startActivity(intent0);
                break;
            case R.id.layout_coupon:
                if (promotionInfo == null) {
                    break;
                }
                Intent intent1 = new Intent(context, GoodsPromotionActivity.class);
                intent1.putExtra("promotion", promotionInfo);
                intent1.putExtra("cart", (Serializable) cartItems);
                intent1.putExtra("programme", couponProgramme);
                intent1.putExtra("type", "order");
                // Request code 402 is matched in onActivityResult, which takes the chosen coupon
                // plan back.
                startActivityForResult(intent1, 402);
                break;
            case R.id.tv_order_pay:
                if (address == null) {
                    ToastUtil.showToast(context, "\u8bf7\u586b\u5199\u6536\u8d27\u5730\u5740");
                    return;
                }
                // A null payPrice means refreshPrices has not run yet. A regular order then
                // re-requests postage instead of submitting, and the user must press again once
                // prices are shown. Demand bookings skip this check because their totals are
                // hidden.
                if (payPrice == null && !orderType.equals("3")) {
                    ToastUtil.showToast(context, "\u6b63\u5728\u8ba1\u7b97\u8fd0\u8d39\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    loadPostage();
                    return;
                }
                submitOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as pressing back, leaves the current address and
        // coupon plan untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 401) {  //从地址列表返回的结果
                // This local shadows the field; showAddress is what stores it.
                MallAddressInfo address = (MallAddressInfo) data.getSerializableExtra("addressInfo");
                showAddress(address);
            } else if (requestCode == 402) {  //从优惠中心选择优惠方案
                // A null plan here makes the next refresh drop the coupon discount and clear every
                // item's coupon id.
                couponProgramme = (CartSummary) data.getSerializableExtra("programme");

                if (couponProgramme != null) {
                    if (couponProgramme.getTotal() > 0) {
                        for (CartItemBean cartItem : cartItems) {
                            for (CartSplit cartSplit : couponProgramme.getSplits()) {
                                if (cartSplit.getItems().contains(cartItem)) {  //使用了优惠券
                                    cartItem.setCouponId(cartSplit.getName());
                                } else {  //没有使用优惠券
                                    cartItem.setCouponId("");
                                }
                            }
                        }
                    }
                }

                // Recomputes totals with the new plan; refreshPrices also rewrites the coupon ids
                // itself.
                refreshPrices();
            }
        }
    }

    //加载收货地址，完成后加载运费
    private void loadShippingAddress() {
        // Under Rx rules onCompleted runs only when no error occurred, so a failed address request
        // ends the chain and postage is not loaded until the pay click retries it.
        ApiRequest.getShippingAddress(new Subscriber() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
                //加载邮费
                loadPostage();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleAddressResult((HttpResult<Object>) o);
            }

            /**
             * 处理查询收货地址的结果，显示第一个地址
             *
             * @param result
             */
            public void handleAddressResult(HttpResult<Object> result) {
                // "000" is the success code; any other code only shows the server's error message.
                if (result.code.equals("000")) {
                    Gson gson = new Gson();
                    // The data arrives untyped, so it is written back to JSON and re-parsed as a
                    // typed list. Null data serialises to "null", which parses back to null and is
                    // caught by the null check below.
                    String json = gson.toJson(result.data);
                    if (!TextUtils.isEmpty(json)) {
                        List<MallAddressInfo> addressList = gson.fromJson(json, new TypeToken<List<MallAddressInfo>>() {
                        }.getType());
                        if (addressList != null && addressList.size() > 0) {
                            // Only the first returned address is used, as the default selection.
                            OrderConfirmActivity.this.showAddress(addressList.get(0));
                        }
                    }
                } else {
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        });
    }

    //显示地址信息
    private void showAddress(MallAddressInfo address) {
        // Switches from the add-address prompt to the filled-in address view.
        addressInfoLayout.setVisibility(View.VISIBLE);
        addAddressText.setVisibility(View.GONE);

        this.address = address;

        positionIcon.setImageResource(R.mipmap.icon_position);

        detailAddressText.setText(address.getReceiverProvince() + "   " + address.getReceiverCity() + "  " +
                address.getReceiverDistrict() + address.getAddress());
        receiverInfoText.setText(address.getReceiverName() + "   " + address.getReceiverPhone());
    }

    //加载运费
    private void loadPostage() {
        // Serialises the cart so the server prices shipping for exactly these items, including
        // whatever coupon ids they currently hold.
        String data = new Gson().toJson(cartItems);
        ApiRequest.getProductPostage(data, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                boolean success = result.code.equals("000");

                try {
                    if (success) {
                        JSONObject obj = new JSONObject(result.data.toString());
                        freight = obj.optDouble("freight");
                        // optInt returns 0 when the key is missing, which lands in the
                        // express-delivery branch.
                        deliveryType = obj.optInt("deliveryType");
                        // Picks the delivery label; for example, deliveryType 0 with freight 8
                        // shows the express label followed by the formatted 8, and freight 0 shows
                        // the free-shipping label.
                        if (deliveryType == 1) {  //全部商品都是到付
                            deliveryPriceText.setText("\u5546\u54c1\u90ae\u8d39\u5230\u4ed8");
                        } else if (deliveryType == 0) { //快递配送
                            if (freight <= 0) {  //没有运费，包邮
                                deliveryPriceText.setText("\u5305\u90ae");
                            } else {  //全部都有邮费
                                deliveryPriceText.setText("\u5feb\u9012 " + TextFormatUtil.formatPrice("" + freight));
                            }
                        } else if (deliveryType == 2) { //部分商品到付
                            if (freight <= 0) {  //其余商品没有运费
                                deliveryPriceText.setText("\u90e8\u5206\u5546\u54c1\u90ae\u8d39\u5230\u4ed8");
                            } else {  //部分商品到付，部分有运费
                                deliveryPriceText.setText("\u90e8\u5206\u5546\u54c1\u90ae\u8d39\u5230\u4ed8");
                                // The separate freight row is shown only in this partial-delivery
                                // case with freight above zero.
                                freightLayout.setVisibility(View.VISIBLE);
                                freightText.setText(TextFormatUtil.formatPrice("" + freight));
                            }
                        }

                        // Prices are refreshed only after a successful, parseable reply; a failure
                        // or JSONException leaves payPrice as it was.
                        refreshPrices();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //计算价格，显示到UI上
    private void refreshPrices() {
        // Both totals start from freight, so the product amount shown also includes shipping;
        // payPrice is overwritten at the end anyway.
        payPrice = new BigDecimal(freight);
        originalTotal = new BigDecimal(freight);
        promotionDiscount = new BigDecimal(0);
        couponDiscount = new BigDecimal(0);
        String promotionText = "";
        String couponText = "";
        boolean hasPromotion = false;
        int count = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            CartItemBean cartItem = cartItems.get(i);
            count += cartItem.getQuantity();
            // Each line total is rounded half-up to 2 places before it is summed. For example,
            // 12.345 × 2 = 24.690 gives 24.69, and with freight 10 originalTotal becomes 34.69.
            BigDecimal itemTotal = cartItem.getPurchasePrice().multiply(new BigDecimal(cartItem.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
            originalTotal = originalTotal.add(itemTotal);
        }

        //加入商品优惠信息
        if (promotionInfo != null && promotionInfo.getPromotionOuts() != null && promotionInfo.getPromotionOuts().size() > 0) {
            // Called with the cart and promotion list on every refresh, before the promotion
            // discounts are summed.
            PromotionTextUtils.applyPromotions(cartItems, promotionInfo.getPromotionOuts());
            for (PromotionInfo.PromotionOutBean promotionBean : promotionInfo.getPromotionOuts()) {
                // Every promotion's price is added to the discount, including zero ones.
                BigDecimal price = promotionBean.getPromotionPrice();
                promotionDiscount = promotionDiscount.add(price);
                //促销价格大于0表示有减价优惠
                if (price.doubleValue() > 0) {
                    hasPromotion = true;
                    promotionText = String.format("\u7701%s\u5143\uff1a", TextFormatUtil.formatPrice(price.toString())) + promotionBean.getPromotionDetail();
                } else {  //有赠送商品或赠送优惠券
                    for (PromotionInfo.PromotionOfferOuts promotionOfferOut : promotionBean.getPromotionOfferOuts()) {
                        if (((promotionOfferOut.getCouponOuts() != null && promotionOfferOut.getCouponOuts().size() > 0)
                                || (promotionOfferOut.getGiftItemOuts() != null && promotionOfferOut.getGiftItemOuts().size() > 0))
                                && !TextUtils.isEmpty(promotionBean.getPromotionDetail())) {
                            hasPromotion = true;
                            promotionText = String.format("\u7701%s\u5143\uff1a", TextFormatUtil.formatPrice(price.toString())) + promotionBean.getPromotionDetail();
                        }
                    }
                }
            }
        }

        //一个优惠方案中可能包含多张优惠券
        for (CartItemBean cartItem : cartItems) {
            cartItem.setCouponId("");
        }
        if (couponProgramme != null) {
            // The plan's total becomes the coupon discount, rounded half-up to 2 places.
            couponDiscount = new BigDecimal(couponProgramme.getTotal().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Appends the text of each coupon whose id equals a split's name; later matches follow
            // a delimiter.
            for (PromotionInfo.PromotionCouponBean couponBean : promotionInfo.getPromotionCouponOuts()) {
                for (CartSplit cartSplit : couponProgramme.getSplits()) {
                    if (cartSplit.getName().equals(couponBean.getCouponId())) { //使用了优惠券
                        if (TextUtils.isEmpty(couponText)) {
                            couponText = PromotionTextUtils.buildCouponText(couponBean);
                        } else {
                            couponText += "\u3001" + PromotionTextUtils.buildCouponText(couponBean);
                        }
                    }
                }
            }

            // Coupon ids are reassigned only when the plan actually saves something.
            if (couponProgramme.getTotal() > 0) {
                for (CartItemBean cartItem : cartItems) {
                    for (CartSplit cartSplit : couponProgramme.getSplits()) {
                        if (cartSplit.getItems().contains(cartItem)) {  //使用了优惠券
                            cartItem.setCouponId(cartSplit.getName());
                        } else {  //没有使用优惠券
                            cartItem.setCouponId("");
                        }
                    }
                }
            }
        }

        // Prefixes the saving amount, in integer form when TextFormatUtil.isIntegerValue accepts
        // it: for example, 5.00 is shown as 5 and 2.50 as 2.5.
        if (couponDiscount.doubleValue() > 0) {
            couponText = String.format("\u7701%s\u5143\uff1a" + couponText, (TextFormatUtil.isIntegerValue(couponDiscount.toString())) ? ("" + couponDiscount.intValue()) : ("" + couponDiscount.doubleValue()));
        }

        couponDetailText.setText(couponText);
        this.promotionText.setText(promotionText);
        promotionPriceText.setText("-" + TextFormatUtil.formatPrice(promotionDiscount.toString()));
        couponPriceText.setText("-" + TextFormatUtil.formatPrice(couponDiscount.toString()));
        originalPriceText.setText(TextFormatUtil.formatPrice(originalTotal.toString()));
        // These rows are hidden here but never made visible again by this class, so later
        // refreshes keep them hidden.
        if (!hasPromotion) {
            findView(R.id.layout_promotion).setVisibility(View.GONE);
            findView(R.id.layout_promotion_price).setVisibility(View.GONE);
        }
        orderCountText.setText(String.format("\u5171%s\u4ef6", "" + count));
        totalCountText.setText(String.format("\u5171%s\u4ef6", "" + count));
        // Continuing the example, 34.69 − 5 promotion − 3 coupon = 26.69, rounded half-up to 2
        // places.
        payPrice = originalTotal.subtract(promotionDiscount).subtract(couponDiscount).setScale(2, BigDecimal.ROUND_HALF_UP);
        orderPriceText.setText("\u5c0f\u8ba1\uff1a" + TextFormatUtil.formatPrice(payPrice.toString()));
        totalPriceText.setText("\u5408\u8ba1\uff1a" + TextFormatUtil.formatPrice(payPrice.toString()));
    }

    //提交订单
    private void submitOrder() {
        // The dialog is dismissed in onCompleted or onError.
        loadingDialog.setMessage("\u6b63\u5728\u63d0\u4ea4\u8ba2\u5355...");
        loadingDialog.show();
        String orderRemark;
        // Demand bookings read their remark from the separate demand remark field.
        if (orderType.equals("3")) {
            orderRemark = ((EditText) findView(R.id.edit_demand_remark)).getText().toString();
        } else {
            orderRemark = remarkEdit.getText().toString();
        }
        // Sends the address id, operateType, the remark and the cart JSON, which carries the
        // coupon ids set by the latest refresh.
        ApiRequest.submitOrders("" + address.getAddressId(), "" + operateType, orderRemark, new Gson().toJson(cartItems), new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    if (!orderType.equals("3")) {
                        // Empty data returns here without finishing the screen or sending the
                        // broadcast.
                        if (TextUtils.isEmpty(result.data.toString())) {
                            return;
                        }
                        // A positive payable amount goes to the checkout screen. The launch intent
                        // is reused, so its extras travel along. The order id is parsed through
                        // BigDecimal, so "1234" and "1234.0" both give 1234.
                        if (payPrice.doubleValue() > 0) {
                            Intent intent = getIntent();
                            intent.setClass(context, OrderCheckStandActivity.class);
                            intent.putExtra("orderId", new BigDecimal(result.data.toString()).intValue());
                            intent.putExtra("price", payPrice.toString());
                            startActivity(intent);
                        } else {
                            Toast toast = new Toast(context);
                            View toastView = LayoutInflater.from(context).inflate(R.layout.toast_add_cart, null);
                            TextView toastText = (TextView) toastView.findViewById(R.id.toast_message);
                            if (!orderType.equals("3")) {
                                toastText.setText("\u8ba2\u5355\u5df2\u63d0\u4ea4\uff0c\n\u7b49\u5f85\u5382\u5546\u914d\u9001~");
                            }
                            toast.setView(toastView);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent intent = new Intent(context, MyOrderActivity.class);
                            startActivity(intent);
                        }
                        // The broadcast is sent after either branch of a successful regular order.
                        Intent intent = new Intent("com.yftx.doctor.good.promotion");
                        sendBroadcast(intent);
                    } else {
                        // The demand booking path shows the same style of toast and opens the
                        // demand list.
                        Toast toast = new Toast(context);
                        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_add_cart, null);
                        TextView toastText = (TextView) toastView.findViewById(R.id.toast_message);
                        if (orderType.equals("3")) {
                            toastText.setText("\u9700\u6c42\u5df2\u63d0\u4ea4\uff0c\n\u7b49\u5f85\u5382\u5546\u914d\u9001~");
                        }
                        toast.setView(toastView);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent intent = new Intent(context, DoctorDemandActivity.class);
                        startActivity(intent);
                    }
                    // Reached only on a "000" response, and for regular orders only when data was
                    // non-empty.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    //加载优惠信息
    private void loadPromotions() {
        // An empty cart triggers no request, which also stops the rest of the load chain.
        if (cartItems.size() > 0) {
            // Joins the product ids with commas; for example, ids 12 and 7 give "12,7".
            String ids = "";
            for (CartItemBean cartItem : cartItems) {
                if (TextUtils.isEmpty(ids)) {
                    ids = "" + cartItem.getProductId();
                } else {
                    ids = ids + "," + cartItem.getProductId();
                }
            }
            requestPromotions(ids);
        }
    }

    //请求优惠信息
    private void requestPromotions(String ids) {
        // Completion moves on to the address; an error ends the chain.
        ApiRequest.getProductPromotion("", ids, new Subscriber() {
            @Override
            public void onCompleted() {
                loadShippingAddress();  //获取优惠信息后，再获取地址信息
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handlePromotionResult((HttpResult<PromotionInfo>) o);
            }

            public void handlePromotionResult(HttpResult<PromotionInfo> result) {
                if (result.code.equals("000")) {
                    promotionInfo = result.data;
                    // Replaces a null body and null lists with empty ones, so refreshPrices and
                    // the click handlers can iterate without null checks.
                    if (promotionInfo == null) {
                        promotionInfo = new PromotionInfo();
                    }
                    if (promotionInfo.getPromotionOuts() == null) {
                        promotionInfo.setPromotionOuts(new ArrayList<PromotionInfo.PromotionOutBean>());
                    }
                    if (promotionInfo.getPromotionCouponOuts() == null) {
                        promotionInfo.setPromotionCouponOuts(new ArrayList<PromotionInfo.PromotionCouponBean>());
                    }
                    // The best coupon plan is chosen as the default here, but it affects prices
                    // only when refreshPrices runs after postage.
                    couponProgramme = CouponCalculator.findBestCoupon(promotionInfo.getPromotionCouponOuts(), cartItems);
                    // Redraws the product list with the loaded promotion data.
                    productAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
