/*
 * Builds, prices and pays for one patient's mall order: a device, a medical service pack, or a
 * device with an add-on pack. initView2 binds the views, registers a receiver for
 * "com.wxpay.result" and calls loadOrderData, which branches on the "type" extra ("5" for a
 * service-pack purchase, anything else for a device from the "product" and "specification"
 * extras). Cost rules from ApiRequest.getProductCostRule fill offerInfo. calculateFreight and
 * updatePrice then choose freightOffer and discountOffer and compute the displayed totals.
 * submitOrder checks the address, creates the order once and keeps orderId so that later taps only
 * call pay. pay hands off to the WeChat SDK or to an Alipay background thread whose result returns
 * through handler.
 */
package com.gartador.doctor.app.mall;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.http.HttpResult;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.GoodsDetailsInfo;
import com.gartador.doctor.entity.MallAddressInfo;
import com.gartador.doctor.entity.MedicalServicePackInfo;
import com.gartador.doctor.entity.OfferInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.PayResult;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SimpleTextWatcher;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * @description 完善商城订单信息
 */

public class MallOrderActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RelativeLayout discountLayout;
    private LinearLayout discountListLayout;
    private LinearLayout addressInfoLayout;
    private TextView addAddressText;
    private TextView detailAddressText, infoText;
    private LinearLayout addressLayout;
    private LinearLayout orderRemarkLayout;
    private TextView orderRemarkText;
    private TextView deviceNameText;
    private TextView formatName, devicePrice;
    private LinearLayout deviceOtherCostLayout, deviceInfoLayout, servicePackLayout;
    private TextView costDesText;
    private ImageView servicePackImage;
    private TextView servicePackagePrice;
    private TextView servicePackageName;
    private TextView freightText, totalPriceText, totalGoodsPriceText, totalGoodsPriceTipText;
    private TextView reduceNumButton, addNumButton;
    private EditText deviceNumEdit;
    private TextView serviceNumText;
    private TextView discountDes;
    private TextView offerText;
    private TextView rebateWayText;
    private ImageView deviceImage;
    private TextView marginNameText;
    /**
     * Holds every offer description except the first, which showDiscounts puts in the header; the
     * adapter is built on this same list object, so addAll plus notifyDataSetChanged updates the
     * rows.
     */
    private List<String> discountList;
    private BaseQuickAdapter<String, BaseViewHolder> discountAdapter;
    /**
     * Starts true because the adapter begins bound to discountList with its rows shown; the
     * discount header click flips it.
     */
    private boolean discountExpanded = true;
    private PatientInfo.PatientBean patient;
    /**
     * The selected shipping address, null until loadShippingAddress finds one or the address
     * picker returns; submitOrder stops with a prompt while it is null for any order that ships a
     * device.
     */
    MallAddressInfo address;
    /**
     * Remark text returned by OrderRemarksActivity and passed to submitOrders; it stays null if
     * the user never opens the remark screen.
     */
    String orderRemark;
    private TextView payButton;
    private LinearLayout numLayout;
    private LinearLayout distributionModeLayout;
    private LinearLayout rebateWayLayout, offerLayout, costDesLayout;
    private CheckBox wechatCheck, aliCheck;
    private LinearLayout wechatPayLayout, aliPayLayout;
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    /**
     * Sent as a string to getOrderPayInfo and used by pay to choose the SDK; only the two
     * pay-method layouts change it, and they keep the checkboxes in step.
     */
    private int payType = 1; //1：微信支付，2:支付宝支付
    /**
     * Set once submitOrders succeeds; while it is non-null, submitOrder skips creating another
     * order and pays this id again, e.g. after an Alipay attempt was cancelled.
     */
    private String orderId; //已提交的订单
    /**
     * Shared by the cost-rule and submit requests, so each caller resets the message before
     * showing it.
     */
    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall_order;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("完善订单信息");
        // The same app id is registered here and later put in PayReq.appId; sendReq in pay depends
        // on this registration having run first.
        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder");
        wxApi.registerApp("wx_app_id_placeholder");
        recyclerView = findView(R.id.layout_recyclerView);
        infoText = findView(R.id.tv_info);
        costDesText = findView(R.id.tv_cost_des);
        wechatCheck = findView(R.id.order_pay_wechat);
        aliCheck = findView(R.id.order_pay_ali);
        wechatPayLayout = findView(R.id.order_pay_wechat_layout);
        aliPayLayout = findView(R.id.order_pay_ali_layout);
        servicePackageName = findView(R.id.tv_service_package_name);
        servicePackagePrice = findView(R.id.tv_service_package_price);
        orderRemarkLayout = findView(R.id.layout_order_remark);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        discountLayout = findView(R.id.layout_discount);
        discountListLayout = findView(R.id.layout_discount_list);
        addressInfoLayout = findView(R.id.layout_address_info);
        servicePackImage = findView(R.id.img_service_pack);
        detailAddressText = findView(R.id.tv_detail_address);
        // The patient id from this extra is used for the address lookup and the order item, so the
        // screen relies on the caller always supplying it.
        patient = (PatientInfo.PatientBean) getIntent().getSerializableExtra("patientBean");
        addressLayout = findView(R.id.layout_address);
        orderRemarkText = findView(R.id.tv_order_remark);
        orderRemarkLayout = findView(R.id.layout_order_remark);
        addAddressText = findView(R.id.tv_add_address);
        deviceNameText = findView(R.id.tv_device_name);
        deviceOtherCostLayout = findView(R.id.layout_device_other_cost);
        formatName = findView(R.id.tv_format_name);
        devicePrice = findView(R.id.tv_device_price);
        servicePackLayout = findView(R.id.layout_service_pack);
        freightText = findView(R.id.tv_freight);
        serviceNumText = findView(R.id.tv_service_num);
        addNumButton = findView(R.id.tv_add_num);
        numLayout = findView(R.id.layout_num);
        reduceNumButton = findView(R.id.tv_reduce_num);
        deviceNumEdit = findView(R.id.tv_device_num);
        totalPriceText = findView(R.id.tv_total_price);
        discountDes = findView(R.id.tv_discount_des);
        offerText = findView(R.id.tv_offer);
        rebateWayText = findView(R.id.tv_rebate_way);
        deviceImage = findView(R.id.img_device);
        totalGoodsPriceText = findView(R.id.tv_total_goods_price);
        deviceInfoLayout = findView(R.id.layout_device_info);
        marginNameText = findView(R.id.tv_margin_name);
        payButton = findView(R.id.tv_pay);
        distributionModeLayout = findView(R.id.layout_distribution_mode);
        rebateWayLayout = findView(R.id.layout_rebate_way);
        offerLayout = findView(R.id.layout_offer);
        totalGoodsPriceTipText = findView(R.id.tv_total_goods_price_tip);
        costDesLayout = findView(R.id.layout_cost_des);
        discountList = new ArrayList<>();
        loadingDialog = new LoadingDialog(this, "正在处理订单");
        // Each row shows one discount string; the rows come straight from discountList until a
        // collapse swaps in an empty list.
        discountAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_mall_order_discount, discountList) {
            @Override
            protected void convert(BaseViewHolder holder, String item) {
                holder.setText(R.id.tv_discount_des, item);
            }
        };
        recyclerView.setAdapter(discountAdapter);
        // Runs only after all views are bound because it fills and hides many of them.
        loadOrderData();
        IntentFilter intentFilter = new IntentFilter("com.wxpay.result");
        // Paired with the unregisterReceiver in onDestroy; the Alipay path in handler sends this
        // same action to reuse the success handling.
        registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Acts only on errCode 0. Other codes, and a missing extra (which defaults to -100), leave the
     * screen open so the user can retry.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wxpay.result")) {
                int errCode = intent.getIntExtra("errCode", -100);
                if (errCode == 0) {
                    // RESULT_OK tells the launching screen that the purchase completed before this
                    // one closes.
                    MallOrderActivity.this.setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initView2 so it does not outlive the activity.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    /**
     * Fetches the patient's saved addresses and shows the first one; an empty list leaves the
     * add-address prompt visible, and a network error shows nothing because onError is empty.
     */
    private void loadShippingAddress() {
        ApiRequest.getShippingAddress(String.valueOf(patient.getPatientId()), new Subscriber() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult<Object>) o);
            }

            public void handleResult(HttpResult<Object> result) {
                // "000" is the only code handled as success here; any other code shows the
                // server's errorMessage.
                if (result.code.equals("000")) {
                    Gson gson = new Gson();
                    // result.data arrives as an untyped Object, so it is written back to JSON and
                    // re-read with a TypeToken to get a typed List.
                    String json = gson.toJson(result.data);
                    if (!TextUtils.isEmpty(json)) {
                        List<MallAddressInfo> datas = gson.fromJson(json, new TypeToken<List<MallAddressInfo>>() {
                        }.getType());
                        if (datas != null && datas.size() > 0) { //有地址时显示
                            showAddress(datas.get(0));
                        }
                    }
                } else {
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        });
    }

    /**
     * Chooses the layout from the "type" extra: "5" shows a pack alone or a pack bundled with a
     * device, and any other value shows a device with an optional add-on pack. It also starts the
     * address and cost-rule requests that fill prices later.
     */
    private void loadOrderData() {
        String type = getIntent().getStringExtra("type");
        // Read for both branches: in the "5" branch it is the item being bought, otherwise it is
        // an add-on that counts only when isCheck() is true.
        servicePack = (MedicalServicePackInfo) getIntent().getSerializableExtra("serviceProduct");
        if (!TextUtils.isEmpty(type) && type.equals("5")) { //服务包类型
            String deviceSpecId = servicePack.getDeviceSpecId();
            final String price = servicePack.getPrice();
            totalGoodsPriceText.setText("¥" + price);
            marginNameText.setVisibility(View.GONE);
            // Per the existing comment, an empty or "-1" spec id means a pack with no device, so
            // nothing is shipped and the total is simply the pack price.
            if (TextUtils.isEmpty(deviceSpecId) || deviceSpecId.equals("-1")) { //纯服务包
                showServicePack();
                addressLayout.setVisibility(View.GONE);
                deviceOtherCostLayout.setVisibility(View.GONE);
                deviceInfoLayout.setVisibility(View.GONE);
                servicePackLayout.setVisibility(View.VISIBLE);
                totalPriceText.setText("¥" + price);
            } else {
                // A pack with a device is bought as quantity 1, so the steppers are replaced by
                // the fixed serviceNumText.
                numLayout.setVisibility(View.GONE);
                serviceNumText.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
                deviceOtherCostLayout.setVisibility(View.VISIBLE);
                deviceInfoLayout.setVisibility(View.VISIBLE);
                servicePackLayout.setVisibility(View.GONE);
                deviceNameText.setText(Html.fromHtml(servicePack.getProductName()));
                devicePrice.setText("¥" + servicePack.getPrice());
                Glide.with(this).load(servicePack.getProductImage()).apply(RequestOptions.placeholderOf(R.mipmap.icon_service_package_default)).into(deviceImage);
                formatName.setVisibility(View.GONE);
                // The address lookup and the cost-rule request run independently; neither callback
                // waits for the other.
                loadShippingAddress();
                ApiRequest.getProductCostRule(servicePack.getProductId(), deviceSpecId, new Subscriber() {

                    @Override
                    public void onStart() {
                        loadingDialog.setMessage("获取订单信息");
                        loadingDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<Object>) o);
                    }

                    public void handleResult(HttpResult<Object> result) {
                        if (result.code.equals("000")) {
                            Gson gson = new Gson();
                            String json = gson.toJson(result.data);
                            if (!TextUtils.isEmpty(json)) {
                                offerInfo = gson.fromJson(json, OfferInfo.class);
                                showDiscounts(offerInfo.getOffersDesc());
                                rebateWayText.setText("定期结算");
                                // Quantity is fixed at 1 here, so the freight and discount rules
                                // are chosen for one unit; this also shows or hides the offer and
                                // rebate rows.
                                calculateFreight(1);
                                String freight = freightOffer == null ? "0.00" : freightOffer.getPreferItemVal();
                                // Total is pack price plus chosen freight, rounded half-up to 2
                                // places; e.g. "199.00" + "10.00" gives 209.0, displayed as
                                // "¥209.0" because doubleValue drops the trailing zero.
                                double totalPrice = new BigDecimal(price).add(new BigDecimal(freight)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                if (offerInfo != null) {
                                    if (offerInfo.getRebateMethod() == 1) {
                                    }
                                }
                                totalPriceText.setText(String.valueOf("¥" + totalPrice));
                            }
                        }
                    }
                });
            }
            // In the "5" branch updateCostDesc reads only a string resource, not offerInfo, so it
            // can run before the cost-rule response arrives.
            updateCostDesc();
        } else {
            numLayout.setVisibility(View.VISIBLE);
            serviceNumText.setVisibility(View.GONE);
            deviceInfoLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            deviceOtherCostLayout.setVisibility(View.VISIBLE);
            // product and specification are set only in this branch; updatePrice reads both on
            // every quantity change.
            product = (GoodsDetailsInfo) getIntent().getSerializableExtra("product");
            specification = (GoodsDetailsInfo.SpecificationsBean) getIntent().getSerializableExtra("specification");
            showGoodsInfo(product, specification);

            // The add-on pack row appears only when the pack was passed in and marked checked,
            // which is the same test updatePrice uses to add its price.
            boolean hasServicePack = servicePack != null && servicePack.isCheck();
            servicePackLayout.setVisibility(hasServicePack ? View.VISIBLE : View.GONE);
            if (hasServicePack) {
                showServicePack();
            }
            loadShippingAddress();
        }
    }

    GoodsDetailsInfo product;
    GoodsDetailsInfo.SpecificationsBean specification;
    MedicalServicePackInfo servicePack;

    /**
     * Shows the first description in the header and the rest in the list; e.g. ["A","B","C"] gives
     * header "A" with rows B and C. remove(0) changes the list passed in, which is offerInfo's own
     * list. An empty list hides both the header and the list.
     */
    private void showDiscounts(List<String> discounts) {
        if (discounts.size() > 0) {
            String zero = discounts.remove(0);
            discountDes.setText(zero); //第一条单独展示，其余放入列表
            discountList.addAll(discounts);
            discountAdapter.notifyDataSetChanged();
        } else {
            discountLayout.setVisibility(View.GONE);
            discountListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the standalone pack row; the price string is shown as given, prefixed with "¥".
     */
    private void showServicePack() {
        servicePackagePrice.setText("¥" + servicePack.getPrice());
        servicePackageName.setText(Html.fromHtml(servicePack.getProductName()));
        Glide.with(this).load(servicePack.getProductImage()).apply(RequestOptions.placeholderOf(R.mipmap.icon_service_package_default)).into(servicePackImage);
    }

    @Override
    public void initData() {
        setOnClick(discountLayout);
        setOnClick(addressLayout);
        setOnClick(orderRemarkLayout);
        setOnClick(payButton);
        setOnClick(addNumButton);
        setOnClick(reduceNumButton);
        setOnClick(aliPayLayout);
        setOnClick(wechatPayLayout);
        // Every edit of the quantity box, including the setText calls from the +/- buttons,
        // recalculates prices here, so the buttons need no price update of their own.
        deviceNumEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String numText = s.toString();
                // An empty box or exactly "0" is priced as quantity 1 and the user is warned; any
                // other text goes through parseInt.
                if (TextUtils.isEmpty(numText) || "0".equals(numText)) {
                    ToastUtil.showLongToast("商品数量不可为空或者小于1");
                    devicePrice.setText("1");
                    updatePrice(1);
                } else {
                    updatePrice(Integer.parseInt(numText));
                }
            }
        });
    }

    /**
     * Fills the device rows from the product and chosen spec, adjusts the layout for type "4"
     * goods, then requests the cost rules that drive the first price calculation.
     */
    private void showGoodsInfo(GoodsDetailsInfo info, GoodsDetailsInfo.SpecificationsBean spec) {
        deviceNameText.setText(Html.fromHtml(info.getProductName()));
        devicePrice.setText("¥" + spec.getPurchasePrice());
        formatName.setText(spec.getCatalogName() + " : ¥" + spec.getPurchasePrice());
        // Type "4" goods show the distribution-mode row, hide the cost description and use the
        // label 商品金额; other types use 商品总金额.
        if (info.getType().equals("4")) {
            if (!TextUtils.isEmpty(info.getMarginId())) {
                marginNameText.setVisibility(View.VISIBLE);
                marginNameText.setText(String.format("%s：¥%s", info.getMarginName(), info.getMarginAmount()));
            } else {
                marginNameText.setVisibility(View.GONE);
            }
            distributionModeLayout.setVisibility(View.VISIBLE);
            costDesLayout.setVisibility(View.GONE);
            totalGoodsPriceTipText.setText("商品金额：");
            // A type "4" product with a margin id is bought as a single fixed unit, so the
            // steppers are swapped for serviceNumText.
            if (!TextUtils.isEmpty(info.getMarginId())) {
                numLayout.setVisibility(View.GONE);
                serviceNumText.setVisibility(View.VISIBLE);
            } else {
                numLayout.setVisibility(View.VISIBLE);
                serviceNumText.setVisibility(View.GONE);
            }
        } else {
            marginNameText.setVisibility(View.GONE);
            totalGoodsPriceTipText.setText("商品总金额：");
        }
        Glide.with(this).load(info.getProductImage()).apply(RequestOptions.placeholderOf(R.mipmap.icon_service_package_default)).into(deviceImage);
        // The numeric SKU id is turned into a String by concatenating it with "" before it is
        // sent.
        ApiRequest.getProductCostRule(info.getProductId(), "" + spec.getProductSkuId(), new Subscriber() {
            @Override
            public void onStart() {
                loadingDialog.setMessage("获取订单信息");
                loadingDialog.show();
            }

            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }


            @Override
            public void onNext(Object o) {
                handleResult((HttpResult<Object>) o);
            }

            public void handleResult(HttpResult<Object> result) {
                if (result.code.equals("000")) {
                    Gson gson = new Gson();
                    String json = gson.toJson(result.data);
                    if (!TextUtils.isEmpty(json)) {
                        offerInfo = gson.fromJson(json, OfferInfo.class);
                        // Prices the order for quantity 1 once the rules arrive; later quantity
                        // changes recalculate through the text watcher.
                        updatePrice(1);
                        updateCostDesc();
                        if (offerInfo.getRebateMethod() == 1) {  //1:线上立减，其余：定期结算
                            rebateWayText.setText("线上立减");
                        } else {
                            rebateWayText.setText("定期结算");
                        }
                    }
                } else {
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        });
    }

    private OfferInfo offerInfo;

    /**
     * Picks one of five description strings: one for the "5" type; otherwise one of four, chosen
     * by whether an add-on pack is checked and whether rebateMethod is 1. Outside the "5" type it
     * reads offerInfo, so it is called only from the cost-rule callback.
     */
    private void updateCostDesc() {
        String type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type) && type.equals("5")) {
            costDesText.setText(getResources().getString(R.string.order_service_month));
        } else {
            boolean hasServicePack = servicePack != null && servicePack.isCheck();
            if (hasServicePack) {
                if (offerInfo.getRebateMethod() == 1) {
                    costDesText.setText(getResources().getString(R.string.order_des_device_service_now));
                } else {
                    costDesText.setText(getResources().getString(R.string.order_des_device_service_month));
                }
            } else {
                if (offerInfo.getRebateMethod() == 1) {
                    costDesText.setText(getResources().getString(R.string.order_singe_des_device_now));
                } else {
                    costDesText.setText(getResources().getString(R.string.order_singe_des_device_month));
                }
            }
        }

    }

    /**
     * Output of calculateFreight, read by updatePrice and the pack-with-device total; null is
     * treated as freight "0.00".
     */
    OfferInfo.OffersBean freightOffer = null;
    /**
     * The quantity discount rule picked by calculateFreight; null means no discount is applied.
     */
    OfferInfo.OffersBean discountOffer = null;

    /**
     * Does nothing until offerInfo has arrived. Freight: starts from the rule with the smallest
     * preferItem threshold, then moves to the largest threshold not above number. For thresholds
     * 1,5,10 and number 6, rule 5 is used. If number is below every threshold, the smallest rule
     * still applies; e.g. thresholds 3,5 with number 1 give rule 3. preferItem values must parse
     * as ints, or parseInt throws.
     */
    private void calculateFreight(int number) {
        if (offerInfo != null) {
            List<OfferInfo.OffersBean> freights = offerInfo.getFreight();
            //按数量选取运费规则
            OfferInfo.OffersBean freightMin = null;
            if (offerInfo.getFreight().size() > 0) {
                freightMin = Collections.min(freights, new Comparator<OfferInfo.OffersBean>() {
                    @Override
                    public int compare(OfferInfo.OffersBean o1, OfferInfo.OffersBean o2) {
                        return Integer.valueOf(o1.getPreferItem()).compareTo(Integer.valueOf(o2.getPreferItem()));
                    }
                });
                int min = Integer.parseInt(freightMin.getPreferItem());
                OfferInfo.OffersBean freightCurrent = null;
                for (int i = 0; i < freights.size(); i++) {
                    int nowMin = Integer.parseInt(freights.get(i).getPreferItem());
                    if (number >= nowMin) {
                        if (nowMin > min) {
                            min = Integer.parseInt(freights.get(i).getPreferItem());
                            freightCurrent = freights.get(i);
                            freightMin = freightCurrent;
                        }
                    }
                }
            }
            //按数量选取优惠规则
            double minDiscount = 0;
            OfferInfo.OffersBean now = null;
            // Each rule's threshold is compared with the threshold of the rule before it in list
            // order (starting from "0"), not with the current pick. The last rule in list order
            // that passes both tests wins. For ascending thresholds 1,3,5 and number 4: rule 1
            // passes, then rule 3, and rule 5 fails on 4 ≥ 5, so rule 3 is used.
            if (offerInfo.getOffers().size() > 0) {
                List<OfferInfo.OffersBean> discounts = offerInfo.getOffers();
                String minNow = "0";
                for (int i = 0; i < discounts.size(); i++) {
                    OfferInfo.OffersBean offersBean = discounts.get(i);
                    if (number >= Integer.parseInt(offersBean.getPreferItem())) {
                        if (Integer.parseInt(minNow) < Integer.parseInt(offersBean.getPreferItem())) {
                            now = offersBean;
                        }
                    }
                    minNow = offersBean.getPreferItem();
                }
            }
            discountOffer = now;
            freightOffer = freightMin;
            String freight = freightOffer == null ? "0.00" : freightOffer.getPreferItemVal();
            // The per-unit discount counts only when it is below the unit purchase price, and it
            // is then multiplied by the quantity; e.g. value "5.00", price "100" and number 3 give
            // 15.0.
            if (discountOffer != null) {
                BigDecimal discount = new BigDecimal(discountOffer.getPreferItemVal());
                BigDecimal payPrice = new BigDecimal(specification.getPurchasePrice());
                if (discount.doubleValue() < payPrice.doubleValue()) {
                    double minDis = new BigDecimal(number).multiply(discount).setScale(2,
                            BigDecimal.ROUND_HALF_UP).doubleValue();
                    minDiscount = minDis;
                }
            }
            // With no discount, the offer and rebate rows are hidden; the amount text is still
            // set, e.g. "-¥15.0" for 15.0.
            if (minDiscount == 0) {
                offerLayout.setVisibility(View.GONE);
                rebateWayLayout.setVisibility(View.GONE);
            } else {
                offerLayout.setVisibility(View.VISIBLE);
                rebateWayLayout.setVisibility(View.VISIBLE);
            }
            offerText.setText("-¥" + minDiscount);
            freightText.setText("+¥" + freight);
        }
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.layout_address: //收货地址
                Intent intent = new Intent(MallOrderActivity.this, MallPatientAddressListActivity.class);
                intent.putExtra("patientInfo", patient);
                // Request code 405 is matched in onActivityResult to read the chosen address.
                startActivityForResult(intent, 405);
                break;
            case R.id.layout_order_remark: //订单备注
                Intent remarkIntent = new Intent(MallOrderActivity.this, OrderRemarksActivity.class);
                // Passes the current remark, null if none, so the remark screen can prefill it;
                // the reply comes back under code 406.
                remarkIntent.putExtra("tip", orderRemark);
                startActivityForResult(remarkIntent, 406);
                break;
            case R.id.tv_add_num:
                String addNum = deviceNumEdit.getText().toString();
                if (TextUtils.isEmpty(addNum)) {
                    ToastUtil.showLongToast("请添加硬件数量");
                    return;
                }
                int newAdd = Integer.parseInt(addNum) + 1;
                // There is no upper limit; the new text triggers the watcher, which recalculates
                // prices.
                deviceNumEdit.setText(String.valueOf(newAdd));
                break;
            case R.id.tv_reduce_num:
                String reduceNum = deviceNumEdit.getText().toString();
                if (TextUtils.isEmpty(reduceNum)) {
                    ToastUtil.showLongToast("请添加硬件数量");
                    return;
                }
                int oldAdd = Integer.parseInt(reduceNum);
                // Keeps the quantity at 1 or more through the buttons; the watcher separately
                // handles an empty box or "0" typed by hand.
                if (oldAdd <= 1) {
                    ToastUtil.showLongToast("该商品不能再减少了！");
                    return;
                }
                deviceNumEdit.setText(String.valueOf(oldAdd - 1));
                break;
            case R.id.layout_discount: //折叠和展开优惠信息
                if (discountExpanded) {
                    // Collapsing gives the adapter a new empty list, so discountList keeps its
                    // entries for the next expand.
                    discountAdapter.setNewData(new ArrayList());
                    discountExpanded = false;
                } else {
                    discountAdapter.replaceData(discountList);
                    discountExpanded = true;
                }
                discountAdapter.notifyDataSetChanged();
                break;
            case R.id.order_pay_wechat_layout://微信
                // Tapping the method that is already selected changes nothing; otherwise both
                // checkboxes are set so exactly one stays checked.
                if (payType != 1) {
                    wechatCheck.setChecked(true);
                    aliCheck.setChecked(false);
                    payType = 1;
                }
                break;
            case R.id.order_pay_ali_layout://支付宝
                if (payType != 2) {
                    aliCheck.setChecked(true);
                    wechatCheck.setChecked(false);
                    payType = 2;
                }
                break;
            case R.id.tv_pay: //提交订单
                submitOrder();
                break;
        }
    }

    /**
     * goods = pack price (once, if checked) + unit price × num + margin × num; then freight is
     * added and, only when rebateMethod is 1, num × discount is subtracted, with the result
     * clamped at 0. Example: price 100, margin 20, num 2, pack 50, freight 10, discount 5: goods
     * 290.0, total 300 − 10 = 290.0, and the unit label shows 120.0.
     */
    private void updatePrice(int num) {
        BigDecimal deviceTotal = new BigDecimal(specification.getPurchasePrice()).multiply(new BigDecimal(num)).setScale(2,
                BigDecimal.ROUND_HALF_UP);
        // The freightOffer and discountOffer read below must belong to this quantity, so the rules
        // are recomputed before they are used.
        calculateFreight(num); //率先更新运费和优惠信息
        double numDiscount = 0;
        if (discountOffer != null) {
            BigDecimal discount = new BigDecimal(discountOffer.getPreferItemVal());
            BigDecimal payPrice = new BigDecimal(specification.getPurchasePrice());
            if (discount.doubleValue() < payPrice.doubleValue()) {
                double calculated = new BigDecimal(num).multiply(new BigDecimal(discountOffer.getPreferItemVal())).setScale(2,
                        BigDecimal.ROUND_HALF_UP).doubleValue();
                numDiscount = calculated;
            }
        }
        String freight = freightOffer == null ? "0.00" : freightOffer.getPreferItemVal();
        String costPrice = servicePack != null && servicePack.isCheck() ? servicePack.getPrice() : "0.00";
        String margin = "0.00";
        // Only type "4" products with a margin amount add a margin; all other products use "0.00".
        if (product.getType().equals("4") && !TextUtils.isEmpty(product.getMarginAmount())) {
            margin = product.getMarginAmount();
        }
        //单价=保证金+商品规格价格
        String p = specification.getPurchasePrice();
        BigDecimal pie = new BigDecimal(margin).add(new BigDecimal(p))
                .setScale(2, BigDecimal.ROUND_HALF_UP);
        devicePrice.setText(String.valueOf("¥" + pie.doubleValue()));
        //保证金需要单独乘以数量
        BigDecimal marginTotal = new BigDecimal(margin).multiply(new BigDecimal(num)).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal goodsPrice = new BigDecimal(costPrice).add(deviceTotal).add(marginTotal).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal goodsAndFreight = goodsPrice.add(new BigDecimal(freight)).setScale(2, BigDecimal.ROUND_HALF_UP);
        double totalPrice = goodsAndFreight.doubleValue();
        // With any other rebate method the discount is shown but the payable total keeps the full
        // goods-plus-freight amount.
        if (offerInfo != null) {
            if (offerInfo.getRebateMethod() == 1) {  //1:线上立减，其余：定期结算
                totalPrice = goodsAndFreight.subtract(new BigDecimal(numDiscount)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (new BigDecimal(totalPrice).compareTo(new BigDecimal(0)) < 0) {
                    totalPrice = 0;
                }
            }
        }
        totalGoodsPriceText.setText(String.valueOf("¥" + goodsPrice.doubleValue()));
        totalPriceText.setText(String.valueOf("¥" + totalPrice));
    }

    /**
     * Builds one order item from the screen state, then either creates the order or re-pays the
     * existing one. A patient id of -1 is sent as an empty string. For type "5" the pack's product
     * and spec ids are sent with quantity "1". For devices the quantity is the raw text of the
     * quantity box.
     */
    private void submitOrder() {
        String patientId = "";
        if (patient.getPatientId() != -1) {
            patientId = String.valueOf(patient.getPatientId());
        }
        String type = getIntent().getStringExtra("type");
        int skuId;
        String addressId = "";
        String productId = "";
        String productSpecId = "";
        String number = "1";
        if (!TextUtils.isEmpty(type) && "5".equals(type)) { //服务包购买
            productId = servicePack.getProductId();
            productSpecId = servicePack.getDeviceSpecId();
            // A pack without a device has no address id, so addressId stays empty.
            if (TextUtils.isEmpty(productSpecId) || productSpecId.equals("-1")) { //纯服务包购买
                //不需要地址信息
            } else { //硬件服务包购买
                if (address == null) {
                    ToastUtil.showLongToast("请添加收货地址");
                    return;
                }
                addressId = String.valueOf(address.getAddressId());
            }
        } else { //硬件购买
            if (address == null) {
                ToastUtil.showLongToast("请添加收货地址");
                return;
            }
            addressId = String.valueOf(address.getAddressId());
            skuId = specification.getProductSkuId();
            productSpecId = String.valueOf(skuId);
            if (servicePack != null && servicePack.isCheck()) {
                productId = servicePack.getProductId();
            }
            productId = product.getProductId();
            number = deviceNumEdit.getText().toString();
        }
        if (!wechatCheck.isChecked() && !aliCheck.isChecked()) {
            ToastUtil.showLongToast("请选择支付方式");
        }
        // 为该收货人立即购买，下单后按所选方式支付；已下单的再次支付
        if (orderId != null) {
            pay(orderId);
            return;
        }
        Map<String, String> item = new HashMap<>();
        item.put("productId", productId);
        item.put("productSkuId", productSpecId);
        item.put("quantity", number);
        item.put("patientId", patientId);
        loadingDialog.setMessage("正在处理订单");
        loadingDialog.show();
        // The item map is sent as a one-element JSON array; the dialog is dismissed in both
        // onCompleted and onError.
        ApiRequest.submitOrders(addressId, "1", orderRemark, new Gson().toJson(Collections.singletonList(item)), new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    // The new id is stored before pay runs, so a failed or cancelled payment can
                    // be retried by tapping pay again.
                    orderId = String.valueOf(result.data);
                    pay(orderId);
                }
            }
        });
    }

    /**
     * 获取支付信息后调起微信或支付宝；支付宝的结果交给handler
     */
    private void pay(String orderId) {
        // payType is sent as "1" or "2"; any code other than "000" stops here after the base class
        // handles the result.
        ApiRequest.getOrderPayInfo(orderId, payType + "", new HttpResultSubscriber() {
            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                if (!result.code.equals("000")) {
                    return;
                }
                final Map info = (Map) result.data;
                if (payType == 1) {
                    // Without the WeChat app installed, only a toast is shown and the order stays
                    // unpaid, with orderId still kept for a retry.
                    if (wxApi.isWXAppInstalled()) {
                        com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
                        req.appId = "wx_app_id_placeholder";
                        req.partnerId = "wx_partner_id_placeholder";
                        // Each field is read from the returned map with String.valueOf, so a
                        // missing key becomes the text "null"; the WeChat result is not handled
                        // here and arrives through the receiver.
                        req.prepayId = String.valueOf(info.get("prepayId"));
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = String.valueOf(info.get("nonceStr"));
                        req.timeStamp = String.valueOf(info.get("timeStamp"));
                        req.sign = String.valueOf(info.get("sign"));
                        wxApi.sendReq(req);
                    } else {
                        ToastUtil.showLongToast("您还未安装微信客户端！");
                    }
                } else {
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs off the main
                    // thread and posts its result map as message 1 to handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> payResult = new com.alipay.sdk.app.PayTask(MallOrderActivity.this).payV2(String.valueOf(info.get("payInfo")), true);
                            handler.sendMessage(handler.obtainMessage(1, payResult));
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picker and remark screens leave the current address and remark unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 405) { //添加收货地址
                // On RESULT_OK the picker is expected to return an "addressInfo" extra; it
                // replaces any address loaded earlier.
                MallAddressInfo info = (MallAddressInfo) data.getSerializableExtra("addressInfo");
                showAddress(info);
            }
            if (requestCode == 406) { //添加订单备注信息
                orderRemark = data.getStringExtra("tip");
                orderRemarkText.setText(orderRemark);
            }
        }
    }

    /**
     * Swaps the add-address prompt for the address block and stores the address that submitOrder
     * sends.
     */
    private void showAddress(MallAddressInfo info) {
        addressInfoLayout.setVisibility(View.VISIBLE);
        addAddressText.setVisibility(View.GONE);
        address = info;
        detailAddressText.setText(info.getReceiverProvince() + "   " + info.getReceiverCity() + "  " + info.getReceiverDistrict() + info.getAddress());
        infoText.setText(info.getReceiverName() + "   " + info.getReceiverPhone());
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The raw map from payV2 is wrapped in PayResult to read its status code;
                    // resultInfo is read but not used further.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功，跳转页面.
                        Intent updateIntent = new Intent("com.wxpay.result");
                        // Sends the action and errCode 0 that resultReceiver listens for, so
                        // Alipay success takes the same RESULT_OK and finish path as WeChat.
                        updateIntent.putExtra("errCode",0);
                        sendBroadcast(updateIntent);
                        // 200 ms later this opens WebViewActivity with webType 1 and a success
                        // page address.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent success = new Intent(context, WebViewActivity.class);
                                success.putExtra("webType", 1);
                                String url = "https://portal.example/page/common/buySuccess.html";
                                success.putExtra("url", url);
                                // truePay is the displayed total text including the "¥" sign, e.g.
                                // "¥290.0".
                                success.putExtra("truePay", totalPriceText.getText().toString());
                                startActivity(success);
                                finish();
                            }
                        }, 200);
                    } else {
                        // Per the existing comment, 6001 is a user cancel, which gets its own
                        // message; every other non-success status reports 支付失败.
                        if (TextUtils.equals(resultStatus, "6001")) { //用户中途取消
                            ToastUtil.showLongToast("支付取消");
                        } else {
                            ToastUtil.showLongToast("支付失败");
                        }
                    }
                    break;
            }
        }

    };
}
