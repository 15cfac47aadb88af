/*
 * Checkout screen for one order. It reads the order id, price and source page from the intent and
 * lets the user choose WeChat Pay (payType 1, the default) or Alipay (payType 2). On the pay
 * button it asks the server for payment data for that order and method. The WeChat path builds a
 * PayReq from the reply and hands it to the WeChat SDK, while the Alipay path runs the blocking
 * PayTask on a new thread and passes its result map to payHandler. Leaving through the back key or
 * the title bar goes through a confirm dialog.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.http.HttpResult;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.dialog.CustomDialog;
import com.gartador.doctor.app.mall.order.MyOrderDetailActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.PayResult;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能用途：支付页面
 */
public class OrderCheckStandActivity extends BaseActivity {
    private TextView priceText;
    private Button payButton;
    private CheckBox wechatCheck;
    private CheckBox aliCheck;
    private LinearLayout wechatLayout;
    private LinearLayout aliLayout;
    private String price;
    private IWXAPI wxApi;
    private CustomDialog abandonDialog;
    /**
     * 1 means WeChat and 2 means Alipay; it is sent to the server as a string and picks the
     * payment path.
     */
    private int payType = 1;
    /**
     * Stays -1 if the intent has no "orderId"; it is sent as a string in the pay-info request.
     */
    private int orderId = -1;
    /**
     * A value of 1 means abandoning the payment opens the order detail page.
     */
    private int fromPage = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_check_stand;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("确认订单");
        orderId = getIntent().getIntExtra("orderId", -1);
        price = getIntent().getStringExtra("price");
        fromPage = getIntent().getIntExtra("from", 0);
        // Saves the current order id to shared preferences under "order_id" each time this screen
        // opens.
        SharedPrefsUtils.putSharedValue(this, "order_id", orderId);
        // 初始化微信api
        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        priceText = findView(R.id.stand_pay_price);
        payButton = findView(R.id.stand_order_pay);
        wechatCheck = findView(R.id.order_pay_wechat);
        aliCheck = findView(R.id.order_pay_ali);
        wechatLayout = findView(R.id.order_pay_wechat_layout);
        aliLayout = findView(R.id.order_pay_ali_layout);
        priceText.getPaint().setFakeBoldText(true);
        priceText.setText(TextFormatUtil.formatPrice(price));
        // payType is still 1 at this point, so the button first reads as a WeChat payment of the
        // formatted price.
        payButton.setText(String.format("%s支付%s", payType == 2 ? "支付宝" : "微信", TextFormatUtil.formatPrice(price)));
        // Logs an analytics event tagged with the doctor id from preferences, or "-1" when it is
        // absent.
        MobclickAgent.onEvent(context, "order_check_stand", SharedPrefsUtils.getSharedValue(context, "doctorId", -1) + "");
    }

    @Override
    public void initData() {
        // 支付宝选择
        setOnClick(aliLayout);
        // 微信选择
        setOnClick(wechatLayout);
        setOnClick(payButton);

        // Routes the title bar's back control through the same abandon prompt as the back key.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.order_pay_wechat_layout:
                // Choosing the method already selected does nothing; otherwise both checkboxes
                // flip together and the button label is rebuilt for the new method.
                if (payType != 1) {
                    wechatCheck.setChecked(true);
                    aliCheck.setChecked(false);
                    payType = 1;
                    payButton.setText(String.format("%s支付%s", "微信", TextFormatUtil.formatPrice(price)));
                }
                break;
            case R.id.order_pay_ali_layout:
                if (payType != 2) {
                    aliCheck.setChecked(true);
                    wechatCheck.setChecked(false);
                    payType = 2;
                    payButton.setText(String.format("%s支付%s", "支付宝", TextFormatUtil.formatPrice(price)));
                }
                break;
            case R.id.stand_order_pay:
                requestPayInfo();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is built once and reused, and super.onBackPressed is never called, so the
        // back key alone never closes this screen.
        if (abandonDialog == null)
            abandonDialog = new CustomDialog(context, "商品价格有波动，请尽快完成支付", new CustomDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(Dialog dialog, boolean isFistButton) {
                    // A first-button callback does nothing here; the other button finishes the
                    // screen, first opening order detail with the order id when fromPage is 1.
                    if (!isFistButton) {
                        if (fromPage == 1) {
                            Intent intent = new Intent(context, MyOrderDetailActivity.class);
                            intent.putExtra("orderId", orderId);
                            context.startActivity(intent);
                        }
                        finish();
                    }
                }
            }).setTitle("确定放弃支付？").setCancelText("确认离开").setSubmitText("继续支付");
        abandonDialog.show();
    }

    private void requestPayInfo() {
        // Each tap on the pay button makes a fresh request. The payment path is picked from
        // payType as it was when the request was sent.
        final int requestPayType = payType;
        ApiRequest.getOrderPayInfo(orderId + "", requestPayType + "", new HttpResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request only shows a toast, and the user can tap pay again.
                ToastUtil.showLongToast("获取支付信息失败");
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                // Any code other than "000" ends here with no message to the user.
                if (result.code.equals("000")) {
                    // The reply data is serialized again with Gson so it can be read as a
                    // JSONObject; optString gives an empty string for any missing field.
                    String json = new Gson().toJson(result.data);
                    try {
                        final JSONObject result2 = new JSONObject(json);
                        if (requestPayType == 1) {
                            // Without the WeChat app no request is sent and only a toast is shown.
                            if (wxApi.isWXAppInstalled()) {
                                PayReq req = new PayReq();
                                String prepayId = result2.optString("prepayId");
                                String sign = result2.optString("sign");
                                String nonceStr = result2.optString("nonceStr");
                                String timeStamp = result2.optString("timeStamp");
                                req.appId = "YOUR_WECHAT_APP_ID";
                                req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                                req.prepayId = prepayId;
                                req.packageValue = "Sign=WXPay";
                                req.nonceStr = nonceStr;
                                req.timeStamp = timeStamp;
                                req.sign = sign;
                                // The order price travels in extData, the request's extra field.
                                req.extData = price;
                                wxApi.sendReq(req);
                            } else {
                                ToastUtil.showToast(context, "您还未安装微信客户端！");
                            }
                        } else if (requestPayType == 2) {
                            // payV2 blocks until the Alipay flow ends, so it runs on a new thread,
                            // and its result map comes back through payHandler as message 1.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(OrderCheckStandActivity.this);
                                    Map<String, String> result1 = alipay.payV2(result2.optString("payInfo"), true);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result1;
                                    payHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on that thread, where the views can be changed.
     */
    @SuppressLint("HandlerLeak")
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // "9000" is treated as success and "6001" as a cancel; any other status,
                    // including null, shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success a broadcast with action "com.wxpay.result" and errCode 0 is
                        // sent before anything else.
                        Intent intent = new Intent("com.wxpay.result");
                        intent.putExtra("errCode", 0);
                        sendBroadcast(intent);
                        // After a 200 ms delay the success web page opens with webType 1 and the
                        // formatted price, and this screen finishes.
                        payHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url", "https://portal.example/page/common/buySuccess.html");
                                intent.putExtra("webType", 1);
                                intent.putExtra("truePay", TextFormatUtil.formatPrice(price));
                                startActivity(intent);
                                finish();
                            }
                        }, 200);

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showLongToast("支付取消");
                    } else {
                        ToastUtil.showLongToast("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
