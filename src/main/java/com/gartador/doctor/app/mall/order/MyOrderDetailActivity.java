/*
 * Shows one shop order, fetched by the id in the launching intent, and offers the actions its
 * numeric status allows. initView2 binds the views and calls loadOrderDetail, whose response is
 * stored in orderDetail and drawn by showOrderDetail. showOrderDetail builds one row per product
 * through createProductItem and picks the header, buttons and time rows from the status.
 * processClick reads the same status to decide what the two bottom buttons do (cancel, pay, buy
 * again, confirm receipt or delete), each ending in another screen or an ApiRequest call.
 * goodsTotal is summed across createProductItem calls, so it must be reset before every reload.
 * For status 10 orders whose orderType is not 1, a self-restarting one-second CountDownTimer
 * counts down the payment window and reloads the order at zero.
 */
package com.gartador.doctor.app.mall.order;

import aio.yftx.library.http.HttpResult;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.app.mall.OrderCheckStandActivity;
import com.gartador.doctor.app.mall.ShoppingCartActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.RoundedBitmapTransform;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.OrderDetail;
import com.gartador.doctor.entity.Product;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

public class MyOrderDetailActivity extends BaseActivity {

    /**
     * The express block and its divider line are made visible only for the shipped status, in
     * showOrderDetail.
     */
    private LinearLayout llExpress;
    private View expressLine;
    private LinearLayout llTopView;
    private TextView tvStatus; // 主状态
    private TextView tvSubStatus; // 副状态
    private TextView tvFreight;
    private LinearLayout llSubStatus;
    private TextView expressName;
    private TextView expressNo;
    private TextView expressTime;
    private ImageView ivOrderStatus;
    private TextView tvCopy;
    private LinearLayout container;

    private TextView tvName, tvPhone, tvAddress;
    private TextView goodsAmount, freightAmount, totalAmount, payAmount, payTitle,
            orderNo, orderNote, orderPayType, createTime, paymentTime,
            deliveryTime, receiveTime, closeTitle, closeTime;

    private LinearLayout llPayType, llPaymentTime, llDeliveryTime,
            llReceiveTime, llCloseTime, llCallPhone;
    private ScrollView scrollView;

    /**
     * Obtained once in initView2 and used only by the copy action in processClick.
     */
    private ClipboardManager clipboardManager; // 复制

    private Button btnLeft, btnRight;

    /**
     * Taken from the "orderId" intent extra, or -1 when that extra is absent. Loading and
     * buy-again use this value, while the other actions use orderDetail.getOrderId().
     */
    private int orderId;
    /**
     * Null until the first successful load. processClick, confirmReceipt and removeOrder all do
     * nothing while it is null.
     */
    private OrderDetail orderDetail;
    private LinearLayout couponLayout, activityLayout;
    private TextView couponAmount, activityAmount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_detail;
    }

    @Override
    public void initView2() {
        // When the launching intent has no "orderId" extra this is -1, and that value is still
        // sent to the server by loadOrderDetail.
        orderId = getIntent().getIntExtra("orderId", -1);

        titleBar.setTitle("订单详情");

        tvFreight = (TextView) findView(R.id.tvFreight);
        ivOrderStatus = (ImageView) findView(R.id.ivOrderStatus);
        scrollView = (ScrollView) findView(R.id.scrollView);

        btnLeft = (Button) findView(R.id.btnLeft);
        btnRight = (Button) findView(R.id.btnRight);
        llExpress = (LinearLayout) findView(R.id.llExpress);
        expressLine = (View) findView(R.id.expressLine);
        llTopView = (LinearLayout) findView(R.id.llTopView);
        tvStatus = (TextView) findView(R.id.tvStatus);
        tvSubStatus = (TextView) findView(R.id.tvSubStatus);
        expressName = (TextView) findView(R.id.expressName);
        expressNo = (TextView) findView(R.id.expressNo);
        expressTime = (TextView) findView(R.id.expressTime);
        tvCopy = (TextView) findView(R.id.tvCopy);

        tvName = (TextView) findView(R.id.tvName);
        tvPhone = (TextView) findView(R.id.tvPhone);
        tvAddress = (TextView) findView(R.id.tvAddress);

        goodsAmount = (TextView) findView(R.id.goodsAmount);
        freightAmount = (TextView) findView(R.id.freightAmount);
        totalAmount = (TextView) findView(R.id.totalAmount);
        payAmount = (TextView) findView(R.id.payAmount);
        payTitle = (TextView) findView(R.id.payTitle);
        orderNo = (TextView) findView(R.id.orderNo);
        orderNote = (TextView) findView(R.id.orderNote);
        orderPayType = (TextView) findView(R.id.orderPayType);
        createTime = (TextView) findView(R.id.createTime);
        paymentTime = (TextView) findView(R.id.paymentTime);
        deliveryTime = (TextView) findView(R.id.deliveryTime);
        receiveTime = (TextView) findView(R.id.receiveTime);
        closeTitle = (TextView) findView(R.id.closeTitle);
        closeTime = (TextView) findView(R.id.closeTime);


        llPayType = (LinearLayout) findView(R.id.llPayType);
        llPaymentTime = (LinearLayout) findView(R.id.llPaymentTime);
        llDeliveryTime = (LinearLayout) findView(R.id.llDeliveryTime);
        llReceiveTime = (LinearLayout) findView(R.id.llReceiveTime);
        llCloseTime = (LinearLayout) findView(R.id.llCloseTime);
        llSubStatus = (LinearLayout) findView(R.id.llSubStatus);
        llCallPhone = (LinearLayout) findView(R.id.llCallPhone);
        container = (LinearLayout) findView(R.id.container);
        couponAmount = (TextView) findView(R.id.couponAmount);
        activityAmount = (TextView) findView(R.id.activityAmount);
        couponLayout = (LinearLayout) findView(R.id.couponLayout);
        activityLayout = (LinearLayout) findView(R.id.activityLayout);

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // mutate() gives this drawable its own state, so alpha 0 makes only this title bar
        // transparent and not other views sharing the same background. The header starts
        // transparent with a white title and back icon, and the scroll listener below changes
        // both.
        titleBar.getBackground().mutate().setAlpha(0);
        titleBar.setTitleColor(context.getResources().getColor(R.color.white));
        titleBar.setLeftImageResource(R.mipmap.gallery_pick_back_white);

        // Runs only after every view is bound, because the response handler writes into these
        // fields.
        loadOrderDetail();
    }


    @Override
    public void initData() {

        // These ids are the cases handled in processClick, which ignores them until orderDetail
        // has loaded.
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        llCallPhone.setOnClickListener(this);

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fades the title bar in as the header scrolls under it. py is the scroll distance over
        // which the fade happens: the header height minus the title bar height.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                int titleBarHeight = titleBar.getHeight();
                int headHeight = llTopView.getHeight();

                int py = headHeight - titleBarHeight;
                // Example: a 600 px header and a 150 px title bar give py 450, and scrollY 225
                // gives a background alpha of 255*225/450 = 127. Past py the alpha is not updated,
                // so it keeps its last value.
                if (scrollY <= 0) {
                    titleBar.getBackground().mutate().setAlpha(0);
                } else if (scrollY > 0 && scrollY <= py) {
                    // 设置背景alpha
                    titleBar.getBackground().mutate().setAlpha((255 * scrollY) / (py));

                    // 设置标题文字颜色alpha
                    titleBar.setTitleColor(titleBar.getCenterText().getTextColors().withAlpha((255 * scrollY) / (py)));
                }

                // 设置左右两个View的图片
                double ratio = (double) scrollY / py;
                // This branch runs after the alpha step and overrides its title colour. With py
                // 450, scrollY 270 gives a ratio of exactly 0.6 and stays white. scrollY 300 gives
                // about 0.67 and switches to the dark title colour and black back icon.
                if (ratio > 0.6){
                    titleBar.setTitleColor(context.getResources().getColor(R.color.color_title));
                    titleBar.setLeftImageResource(R.mipmap.gallery_pick_back_black);
                }else{
                    titleBar.setTitleColor(context.getResources().getColor(R.color.white));
                    titleBar.setLeftImageResource(R.mipmap.gallery_pick_back_white);
                }

            }
        });
    }

    @Override
    public void processClick(View v) {

        // Every click is ignored before the first successful load, including clicks on product
        // rows.
        if (orderDetail != null) {
            int status = orderDetail.getStatus();
            switch (v.getId()) {
                case R.id.tvCopy:
                    // Copies whatever delivery number expressNo shows, which showOrderDetail fills
                    // only for status 40.
                    ClipData myClip = ClipData.newPlainText("Label", expressNo.getText().toString());
                    clipboardManager.setPrimaryClip(myClip);

                    ToastUtil.showShortToast("复制成功");
                    break;

                case R.id.llCallPhone:
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + "075500000000"));
                    startActivity(intent);
                    break;

                case R.id.btnLeft:
                    // Status 10 opens the cancel screen with operateType 0 and request code 100.
                    // onActivityResult closes this screen when that request returns RESULT_OK.
                    if (String.valueOf(status).equals("10")) {
                        Intent intentCancel = new Intent(context, OrderCancelActivity.class);
                        intentCancel.putExtra("orderId", orderDetail.getOrderId());
                        intentCancel.putExtra("operateType", 0);
                        startActivityForResult(intentCancel, 100);
                    }

                    // For statuses 20, 40 and 50 the left button means buy again. Any product
                    // whose productStatus is not 0 blocks it, and the message depends on whether
                    // the order has exactly one product.
                    if (String.valueOf(status).equals("20") || String.valueOf(status).equals("40") || String.valueOf(status).equals("50")) {
                        boolean isInvalid = false;
                        List<Product> mallOrderProductDtos = orderDetail.getMallOrderProductDtos();
                        if (mallOrderProductDtos != null) {
                            for (Product dto : mallOrderProductDtos) {
                                // productStatus 0 is the only value treated as purchasable, and
                                // the loop stops at the first other value.
                                if (dto.getProductStatus() != 0) {
                                    isInvalid = true;
                                    break;
                                }
                            }
                        }
                        if (isInvalid) {
                            // Reached only when isInvalid is true, which needs a non-null list, so
                            // size() runs on the list the loop just walked.
                            if (mallOrderProductDtos.size() == 1) {
                                ToastUtil.showShortToast("该商品已失效,不支持购买！");
                            } else {
                                ToastUtil.showShortToast("订单中的部分商品已失效，请单独购买！");
                            }
                        } else {
                            // Passes the id from the launching intent, not
                            // orderDetail.getOrderId().
                            buyAgain(String.valueOf(orderId));
                        }
                    }
                    break;
                case R.id.btnRight:
                    // Pay: the checkout screen receives the order id and totalAmount converted
                    // with String.valueOf.
                    if (String.valueOf(status).equals("10")) {
                        Intent intentPay = new Intent(this, OrderCheckStandActivity.class);
                        intentPay.putExtra("orderId", orderDetail.getOrderId());
                        intentPay.putExtra("price", String.valueOf(orderDetail.getTotalAmount()));
                        startActivity(intentPay);
                    }

                    // Statuses 20 and 50 ask for confirmation first. Cancelling the dialog sends
                    // nothing to the server.
                    if (String.valueOf(status).equals("20") || String.valueOf(status).equals("50")) {

                        new ConfirmDialog(this)
                                .setCancelText("取消")
                                .setSubmitText("确定")
                                .setMessage("确认已收到货？")
                                .setListener(new ConfirmDialog.ConfirmResultListener() {
                                    @Override
                                    public void onResult(Dialog dialog, boolean isSubmit) {
                                        if (isSubmit) {
                                            confirmReceipt();
                                        }
                                    }
                                }).show();
                    }

                    // Statuses 60, 0 and 70 delete the order with operateType 1, but only after
                    // the user confirms.
                    if (String.valueOf(status).equals("60") || String.valueOf(status).equals("0") || String.valueOf(status).equals("70")) {
                        new ConfirmDialog(this)
                                .setCancelText("取消")
                                .setSubmitText("确定")
                                .setMessage("确认删除订单？")
                                .setListener(new ConfirmDialog.ConfirmResultListener() {
                                    @Override
                                    public void onResult(Dialog dialog, boolean isSubmit) {
                                        if (isSubmit) {
                                            removeOrder(1);
                                        }
                                    }
                                }).show();
                    }

                    // Status 40 follows the right-button label chosen in showOrderDetail.
                    // orderType 1 with payType 0 goes to checkout, and any other pair confirms
                    // receipt.
                    if (String.valueOf(status).equals("40")) {

                        if (orderDetail.getOrderType() == 1 && orderDetail.getPayType() == 0) {
                            // 去支付
                            Intent intentPay = new Intent(this, OrderCheckStandActivity.class);
                            intentPay.putExtra("orderId", orderDetail.getOrderId());
                            intentPay.putExtra("price", String.valueOf(orderDetail.getTotalAmount()));
                            startActivity(intentPay);
                        } else {
                            // 确认收货
                            new ConfirmDialog(this)
                                    .setCancelText("取消")
                                    .setSubmitText("确定")
                                    .setMessage("确认已收到货？")
                                    .setListener(new ConfirmDialog.ConfirmResultListener() {
                                        @Override
                                        public void onResult(Dialog dialog, boolean isSubmit) {
                                            if (isSubmit) {
                                                confirmReceipt();
                                            }
                                        }
                                    }).show();
                        }
                    }
                    break;
            }

            // 跳转详情
            String tag = (String) v.getTag();
            // Product rows carry a tag of the form productStatus-productId-isGift, built in
            // createProductItem, and views without a tag skip this block. Example: tag "0-123-1"
            // opens product "123" as a gift, while "2-123-0" only shows the not-found toast.
            if (tag != null) {
                if ((tag.split("-")[0]).equals("2"))  // 商品状态为 2：商品不存在
                    ToastUtil.showShortToast("该商品不存在");
                else {
                    String productId = tag.split("-")[1];
                    String isGiftText = tag.split("-")[2];

                    // 跳转到商品详情
                    Intent intent = new Intent(this, GoodsDetailsActivity.class);
                    intent.putExtra("productId", productId);
                    // Only the exact text "1" counts as a gift; any other third part gives false.
                    intent.putExtra("isGift", isGiftText.equals("1") ? true : false);
                    startActivity(intent);
                }

            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the cancel screen started from btnLeft. A successful cancel also
        // closes this detail screen, and any other result keeps it open.
        if (resultCode == RESULT_OK && requestCode == 100)
            finish();
    }

    /**
     * Running sum of the non-gift line totals, added to by createProductItem and read once all
     * rows are built. loadOrderDetail resets it so a reload does not count the same products
     * twice.
     */
    private BigDecimal goodsTotal = new BigDecimal("0");

    private void showOrderDetail() {
        // Clears the old rows so a reload, after confirming receipt or when the countdown ends,
        // does not append a second copy.
        container.removeAllViews();
        List<Product> mallOrderProductDtos = orderDetail.getMallOrderProductDtos();
        // The rows must be created before goodsAmount is set further down, because each
        // createProductItem call adds to goodsTotal.
        for (int i = 0; i < mallOrderProductDtos.size(); i++) {
            View productView = createProductItem(mallOrderProductDtos.get(i));
            container.addView(productView);
        }

        // 等待买家付款
        if (String.valueOf(orderDetail.getStatus()).equals("10")) {
            // Status 10 offers cancel and pay. The countdown below is recomputed every time the
            // order is shown.
            ivOrderStatus.setImageResource(R.mipmap.head_wait_icon);
            tvStatus.setText("等待买家付款");
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnLeft.setText("取消订单");
            btnRight.setText("付款");

            // Times are parsed in this pattern using the device's default time zone. An
            // unparseable string is caught below and leaves the countdown row untouched.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String createTime = orderDetail.getCreateTime();
            // The countdown runs only when createTime is non-empty and orderType is anything other
            // than 1.
            if (!TextUtils.isEmpty(createTime) && orderDetail.getOrderType() != 1) {
                try {
                    Date startDate = sdf.parse(createTime);
                    long currentTime;
                    // A server currentTime of 0 falls back to the device clock. Otherwise the
                    // server value is used, which keeps the count independent of the device clock.
                    if (orderDetail.getCurrentTime() == 0) {
                        // 获取手机当前时间
                        currentTime = System.currentTimeMillis() - startDate.getTime();
                    } else {
                        currentTime = orderDetail.getCurrentTime() - startDate.getTime();
                    }

                    Log.e("OrderDetail", String.valueOf(currentTime));

                    // Splits the elapsed milliseconds into whole minutes and leftover seconds,
                    // e.g. 320000 ms gives 5 minutes and 20 seconds.
                    long minutes = currentTime / 1000 / 60;
                    long seconds = (currentTime - minutes * 60 * 1000) / 1000;

                    // The remaining time is a 30-minute window counted from creation. For 5 min 20
                    // s elapsed: 29-5 = 24 minutes and 60-20 = 40 seconds, so 24:40 is left.
                    countdownMinutes = 29 - minutes;
                    countdownSeconds = 60 - seconds;

                    // When the elapsed seconds are exactly 0, the seconds would read 60. This
                    // carries them into the minutes, so 5 min 0 s elapsed shows 25:00 instead of
                    // 24:60.
                    if (countdownSeconds == 60) {
                        countdownSeconds = 0;
                        countdownMinutes++;
                    }

                    // The row is made visible only while at least a full minute remains, though
                    // the timer below also starts when less than a minute is left.
                    if (countdownMinutes > 0) {
                        llSubStatus.setVisibility(View.VISIBLE);

                        tvSubStatus.setText(countdownMinutes
                                + " 分 "
                                + (countdownSeconds < 10 ? ("0" + countdownSeconds) : countdownSeconds)
                                + " 秒");
                    }

                    // More than 30 minutes elapsed makes countdownMinutes negative, so the timer
                    // is not started. The null check covers a response that arrives after
                    // onDestroy has cleared the timer.
                    if (countDownTimer != null && countdownMinutes >= 0) {
                        countDownTimer.start();
                    }

                    Log.i("OrderDetail", minutes + ":" + seconds);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        // 商家处理中
        if (String.valueOf(orderDetail.getStatus()).equals("20")) {
            // Each status block is a separate if and the values differ, so at most one block
            // matches. A status outside these seven leaves the header and buttons as the layout
            // defines them.
            tvStatus.setText("商家处理中");
            ivOrderStatus.setImageResource(R.mipmap.icon_order_handle);
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.GONE);
            btnLeft.setText("再次购买");
            btnRight.setText("确认收货");

        }

        // 卖家已发货
        if (String.valueOf(orderDetail.getStatus()).equals("40")) {
            // The shipped status is the only one that shows the express block, so only here does
            // the copy action have a delivery number to copy.
            expressLine.setVisibility(View.VISIBLE);
            llExpress.setVisibility(View.VISIBLE);
            ivOrderStatus.setImageResource(R.mipmap.head_express_icon);
            tvStatus.setText("卖家已发货");

            btnLeft.setText("再次购买");
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            // orderType 1 with payType 0 labels the right button for payment. processClick tests
            // the same pair, so the label and the action agree.
            if (orderDetail.getOrderType() == 1 && orderDetail.getPayType() == 0) {
                btnRight.setText("付款");
            } else {
                btnRight.setText("确认收货");
            }

            expressName.setText(orderDetail.getDeliveryCompany());
            expressNo.setText(orderDetail.getDeliverySn());
            // The delivery time is shown twice, in the express block and in the time list below.
            expressTime.setText(orderDetail.getDeliveryTime());

            // 支付时间
            llPaymentTime.setVisibility(View.VISIBLE);
            paymentTime.setText(orderDetail.getPaymentTime());

            // 发货时间
            llDeliveryTime.setVisibility(View.VISIBLE);
            deliveryTime.setText(orderDetail.getDeliveryTime());
        }

        // 交易成功
        if (String.valueOf(orderDetail.getStatus()).equals("50")) {
            // The success state shows the receive, payment and delivery time rows. The right
            // button is hidden, leaving only buy again.
            tvStatus.setText("交易成功");
            ivOrderStatus.setImageResource(R.mipmap.head_success_icon);

            // 收货时间
            llReceiveTime.setVisibility(View.VISIBLE);
            receiveTime.setText(orderDetail.getReceiveTime());

            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.GONE);

            btnLeft.setText("再次购买");
            btnRight.setText("确认收货");

            // 支付时间
            llPaymentTime.setVisibility(View.VISIBLE);
            paymentTime.setText(orderDetail.getPaymentTime());

            // 发货时间
            llDeliveryTime.setVisibility(View.VISIBLE);
            deliveryTime.setText(orderDetail.getDeliveryTime());
        }

        // 已取消
        if (String.valueOf(orderDetail.getStatus()).equals("0")) {
            // Cancelled, refunded and closed orders (0, 70 and 60) share one layout: a delete
            // button only, plus a close-time row filled from getModifyTime() whose title names the
            // kind of close.
            tvStatus.setText("已取消");
            ivOrderStatus.setImageResource(R.mipmap.icon_order_close1);
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText("删除订单");

            llCloseTime.setVisibility(View.VISIBLE);
            closeTitle.setText("取消时间：");
            closeTime.setText(orderDetail.getModifyTime());
        }

        // 已退款
        if (String.valueOf(orderDetail.getStatus()).equals("70")) {
            tvStatus.setText("已退款");
            ivOrderStatus.setImageResource(R.mipmap.icon_order_close1);
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText("删除订单");

            llCloseTime.setVisibility(View.VISIBLE);
            closeTitle.setText("退款时间：");
            closeTime.setText(orderDetail.getModifyTime());

        }

        // 交易关闭
        if (String.valueOf(orderDetail.getStatus()).equals("60")) {
            tvStatus.setText("交易关闭");
            ivOrderStatus.setImageResource(R.mipmap.icon_order_close1);
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText("删除订单");

            llCloseTime.setVisibility(View.VISIBLE);
            closeTitle.setText("关闭时间：");
            closeTime.setText(orderDetail.getModifyTime());
        }

        // 隐藏地址
        if (!TextUtils.isEmpty(orderDetail.getReceiverName()) && !TextUtils.isEmpty(orderDetail.getReceiverPhone())) {
            // Receiver details appear only when both name and phone are non-empty; otherwise the
            // whole llPersonMsg block is hidden. The address is province, city and detail joined
            // with no separator.
            tvName.setText(orderDetail.getReceiverName());
            tvPhone.setText(orderDetail.getReceiverPhone());
            tvAddress.setText(orderDetail.getReceiverProvince() + orderDetail.getReceiverCity() + orderDetail.getReceiverDetailAddress());
        } else {
            findView(R.id.llPersonMsg).setVisibility(View.GONE);
        }


        // goodsTotal is the sum of the non-gift rows just built, e.g. one line at 19.9 × 3 and one
        // at 10 × 1 give 69.70. totalAmount and payAmount both show the server's total instead.
        goodsAmount.setText(TextFormatUtil.formatPrice(goodsTotal.toString()));
        totalAmount.setText("¥" + String.valueOf(orderDetail.getTotalAmount()));
        payAmount.setText("¥" + orderDetail.getTotalAmount());

        // deliveryType picks the freight row. 0 shows the amount; 2 shows the amount with a note
        // that some items are paid on delivery; 1 replaces the amount with a pay-on-delivery text.
        // Any other value leaves both views unchanged.
        if (orderDetail.getDeliveryType() == 0) {
            tvFreight.setText("运费");
            freightAmount.setText("¥" + orderDetail.getFreightAmount());
        } else if (orderDetail.getDeliveryType() == 2) {
            tvFreight.setText("运费(部分商品邮费到付)");
            freightAmount.setText("¥" + orderDetail.getFreightAmount());
        } else if (orderDetail.getDeliveryType() == 1) {
            tvFreight.setText("运费");
            freightAmount.setText("商品邮费到付");
        }

        // 实付款
        if (String.valueOf(orderDetail.getStatus()).equals("50") || String.valueOf(orderDetail.getStatus()).equals("40") ||
                String.valueOf(orderDetail.getStatus()).equals("20")) {
            // Statuses 20, 40 and 50 label the amount as actually paid, and every other status
            // labels it as amount due.
            payTitle.setText("实付款");
        } else {
            payTitle.setText("需付款");
        }


        orderNo.setText(orderDetail.getOrderSn());
        orderNote.setText(orderDetail.getNote());

        // payType 0 hides the payment method row. 1 gets the first label, and any other non-zero
        // value gets the second.
        if (orderDetail.getPayType() == 0) {
            llPayType.setVisibility(View.GONE);
        }else{
            llPayType.setVisibility(View.VISIBLE);
            orderPayType.setText(orderDetail.getPayType() == 1 ? "微信" : "支付宝");
        }


        createTime.setText(orderDetail.getCreateTime());

        // The coupon and promotion rows show only for a non-empty amount that parses to more than
        // 0, and the amount is shown as a negative price. A non-numeric string makes Float.valueOf
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(orderDetail.getCouponAmount()) && Float.valueOf(orderDetail.getCouponAmount()) > 0) {
            couponLayout.setVisibility(View.VISIBLE);
            couponAmount.setText("-" + TextFormatUtil.formatPrice(orderDetail.getCouponAmount()));
        } else {
            couponLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(orderDetail.getPromotionAmount()) && Float.valueOf(orderDetail.getPromotionAmount()) > 0) {
            activityLayout.setVisibility(View.VISIBLE);
            activityAmount.setText("-" + TextFormatUtil.formatPrice(orderDetail.getPromotionAmount()));
        } else {
            activityLayout.setVisibility(View.GONE);
        }
    }


    private View createProductItem(Product product) {
        // Inflated with no parent; the caller adds it to container.
        View view_orderItem = LayoutInflater.from(context).inflate(R.layout.item_my_order_sub_item, null);
        // The tag packs productStatus, productId and isGift with "-" between them, so processClick
        // can split it back into three parts.
        view_orderItem.setTag(product.getProductStatus() + "-" + product.getProductId() + "-" + product.getIsGift());

        // The activity is each row's click listener; the tag branch at the end of processClick
        // reads this row's tag.
        view_orderItem.setOnClickListener(this);

        // Only non-gift items count toward goodsTotal. Each line is price times quantity rounded
        // half-up to 2 decimals, e.g. 19.9 × 3 = 59.70, and the running sum is rounded the same
        // way.
        if (product.getIsGift() == 0) {
            // 计算商品总价
            BigDecimal productPrice = new BigDecimal(product.getProductPrice())
                    .multiply(new BigDecimal(product.getProductQuantity()))
                    .setScale(2, BigDecimal.ROUND_HALF_UP);

            goodsTotal = goodsTotal.add(productPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
        }

        ImageView goodsImage = (ImageView) view_orderItem.findViewById(R.id.goodsImage);
        ImageView activityImage = (ImageView) view_orderItem.findViewById(R.id.activityImage);
        TextView goodsTitle = (TextView) view_orderItem.findViewById(R.id.goodsTitle);
        TextView goodsType = (TextView) view_orderItem.findViewById(R.id.goodsType);
        TextView goodsPrice = (TextView) view_orderItem.findViewById(R.id.goodsPrice);
        TextView goodsCount = (TextView) view_orderItem.findViewById(R.id.goodsCount);
        TextView tvGift = (TextView) view_orderItem.findViewById(R.id.tvGift);


        goodsTitle.setText(product.getProductName());
        goodsType.setText(product.getProductSkuName());
        goodsCount.setText("x" + product.getProductQuantity());
        // Gifts show a fixed ¥0.0 price and the gift badge, in line with their exclusion from
        // goodsTotal.
        if (product.getIsGift() == 1) {
            tvGift.setVisibility(View.VISIBLE);
            goodsPrice.setText("¥0.0");

        } else {
            tvGift.setVisibility(View.GONE);
            goodsPrice.setText("¥" + product.getProductPrice());
        }

        // The activity badge is shown and loaded only when its image URL is non-empty; otherwise
        // it is hidden.
        if (!TextUtils.isEmpty(product.getActivityImg())) {
            activityImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(product.getActivityImg())
                    .apply(RequestOptions.bitmapTransform(new RoundedBitmapTransform(context, 6)))
                    .into(activityImage);

        } else {
            activityImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(product.getProductImage())) {
            // productImage may hold several comma-separated URLs, and only the first is loaded,
            // with a placeholder shown meanwhile. An empty value leaves goodsImage as the layout
            // sets it.
            String[] images = product.getProductImage().split(",");
            Glide.with(context).
                    load(images[0])
                    .apply(RequestOptions.placeholderOf(R.mipmap.good_default)
                            .transform(new RoundedBitmapTransform(context, 6)))
                    .into(goodsImage);
        }

        return view_orderItem;
    }

    /**
     * 获取订单详情
     */
    private void loadOrderDetail() {
        // Reset before the request so that showOrderDetail, run from onNext, sums the products
        // from zero. The initial load, confirmReceipt and the countdown end all reload through
        // here.
        goodsTotal = new BigDecimal("0");
        // The loading dialog is shown in onStart and dismissed in onError or onNext. On error,
        // orderDetail keeps its previous value and nothing is redrawn.
        ApiRequest.getOrderDetail(String.valueOf(orderId), new HttpResultSubscriber<OrderDetail>() {

            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(HttpResult<OrderDetail> result) {
                super.onNext(result);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Stored before rendering, because showOrderDetail and later clicks read this
                // field.
                orderDetail = result.data;
                showOrderDetail();
            }
        });
    }


    /**
     * 确认收货
     */
    private void confirmReceipt() {
        // Does nothing before the order has loaded.
        if (orderDetail != null) {
            // On code "000" the order lists are told to refresh through the
            // "com.gartador.refresh.order.list" broadcast with index 0. This screen then
            // reloads to show the new status.
            ApiRequest.confirmReceipt(String.valueOf(orderDetail.getOrderId()), new Subscriber() {
                @Override
                public void onStart() {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }

                // Left empty because the dialog is already dismissed in onNext or onError.
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onNext(Object o) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The subscriber is untyped, so the result is cast. Code "000" counts as
                    // success, and any other code shows the server's errorMessage.
                    HttpResult<Object> result = (HttpResult<Object>) o;
                    if (result.code.equals("000")) {
                        ToastUtil.showShortToast("收货成功");
                        Intent intent = new Intent();
                        intent.setAction("com.gartador.refresh.order.list");
                        intent.putExtra("index", 0);
                        sendBroadcast(intent);

                        loadOrderDetail();
                    } else {
                        ToastUtil.showShortToast(result.errorMessage);
                    }

                }
            });
        }
    }


    /**
     * 再次购买
     */
    private void buyAgain(String orderId) {
        // Unlike confirmReceipt, this dismisses the loading dialog in onCompleted or onError, and
        // onNext only reacts to the result code.
        ApiRequest.buyAgain(orderId, new Subscriber() {

            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onCompleted() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {
                HttpResult result = (HttpResult) o;
                // On code "000" a dialog offers to open the shopping cart; closing it keeps the
                // user on this screen.
                if (result.code.equals("000")) {
                    new ConfirmDialog(MyOrderDetailActivity.this)
                            .setCancelText("关闭")
                            .setSubmitText("去购物车")
                            .setMessage("商品已加入购物车")
                            .setListener(new ConfirmDialog.ConfirmResultListener() {
                                @Override
                                public void onResult(Dialog dialog, boolean isSubmit) {
                                    if (isSubmit) {
                                        Intent intent = new Intent(MyOrderDetailActivity.this, ShoppingCartActivity.class);
                                        intent.putExtra("type", "");
                                        startActivity(intent);
                                    }
                                }
                            }).show();
                } else {
                    ToastUtil.showShortToast(result.errorMessage);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Adds nothing to the inherited click behaviour.
        super.onClick(v);

    }


    /**
     * 删除订单
     *
     * @param operateType 操作类型
     */
    private void removeOrder(int operateType) {
        // Called only with operateType 1, from the delete confirmation. The order id comes from
        // orderDetail, and the third argument is always an empty string.
        if (orderDetail != null) {
            ApiRequest.removeOrder(orderDetail.getOrderId(), operateType, "", new Subscriber() {

                @Override
                public void onStart() {
                    if (loadingDialog != null)
                        loadingDialog.show();
                }

                @Override
                public void onCompleted() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                @Override
                public void onNext(Object o) {
                    HttpResult result = (HttpResult) o;
                    // On success the order lists get the same refresh broadcast and index as in
                    // confirmReceipt, and then this screen closes instead of reloading.
                    if (result.code.equals("000")) {
                        ToastUtil.showShortToast("操作成功");
                        Intent intent = new Intent();
                        intent.setAction("com.gartador.refresh.order.list");
                        intent.putExtra("index", 0);
                        sendBroadcast(intent);

                        finish();
                    } else {
                        ToastUtil.showShortToast(result.errorMessage);
                    }


                }
            });
        }
    }


    /**
     * Remaining payment time, written by showOrderDetail and counted down by countDownTimer. Once
     * showOrderDetail's carry has run, the seconds stay within 0..59.
     */
    private long countdownMinutes;
    private long countdownSeconds;

    /**
     * A single one-second timer that restarts itself from onFinish, giving one step per second.
     * All the work happens in onFinish because each run lasts exactly one interval.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // 这里通常什么都不做 仅为重写方法
        }

        @Override
        public void onFinish() {
            // Takes one second off mm:ss, borrowing a minute when the seconds reach 0: 3:00
            // becomes 2:59 and 2:59 becomes 2:58. At 0:00 it stays at 0:00.
            if (countdownSeconds == 0) {
                if (countdownMinutes > 0) {
                    countdownMinutes--;
                    countdownSeconds = 59;
                } else
                    countdownMinutes = 0;
            } else
                countdownSeconds--;

            tvSubStatus.setText(countdownMinutes
                    + " 分 "
                    + (countdownSeconds < 10 ? ("0" + countdownSeconds) : countdownSeconds) + " 秒");

            // At 0:00 the timer stops and the order is reloaded so the server's new status is
            // shown; otherwise the timer starts again for the next second.
            if (countdownSeconds == 0 && countdownMinutes == 0) {
                this.cancel();

                loadOrderDetail();
            } else {
                this.start();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from touching tvSubStatus after the activity is gone. Nulling
        // the timer makes showOrderDetail skip start() if a response arrives later.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
