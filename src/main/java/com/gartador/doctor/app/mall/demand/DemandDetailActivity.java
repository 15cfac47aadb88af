/*
 * Shows one demand order, fetched with the orderId passed in the intent, and lets the user act on
 * it by status. initView binds views, makes the title bar transparent and starts the load. When
 * the result arrives, order is set and fillOrderInfo builds the product rows and sets the status
 * icon, text and left-button label. processClick does nothing until order is set; then it copies
 * the express number, opens the dialer, or runs the status action: cancel (10, 40), delete (0, 60)
 * or reorder (50). Product rows carry a "status-id" tag that opens goods details.
 */
package com.gartador.doctor.app.mall.demand;

import aio.yftx.library.http.HttpResult;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.gartador.doctor.app.mall.ShoppingCartActivity;
import com.gartador.doctor.app.mall.order.OrderCancelActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.OrderDetail;
import com.gartador.doctor.entity.Product;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.RoundedBitmapTransform;
import com.gartador.doctor.util.ToastUtil;

import java.util.List;

import rx.Subscriber;

public class DemandDetailActivity extends BaseActivity {
    private View expressLine;

    private ImageView orderStatusIcon;
    private Button leftButton;


    private TextView statusText;
    private TextView subStatusText;

    private LinearLayout expressLayout;
    private LinearLayout closeTimeLayout;
    private LinearLayout receiveTimeLayout;
    private LinearLayout subStatusLayout;
    private LinearLayout callPhoneLayout;
    private LinearLayout topLayout;

    private TextView expressNameText;
    private TextView expressNoText;
    private TextView expressTimeText;
    private TextView paymentTimeText;
    private TextView copyText;

    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView receiverAddressText;
    private TextView orderNoText;
    private TextView orderNoteText;
    private TextView createTimeText;


    /**
     * Read from the intent extra "orderId"; -1 when the extra is missing, and that value is still
     * sent in the request.
     */
    private int orderId;


    /**
     * Holds one inflated row per product; cleared before each fill so a reload does not duplicate
     * rows.
     */
    private LinearLayout productContainer;


    private ClipboardManager clipboardManager;
    private ScrollView scrollView;
    /**
     * Null until getOrderDetail delivers a result; processClick ignores every click while it is
     * null.
     */
    private OrderDetail order;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_demand_detail;
    }

    @Override
    public void initView() {
        orderId = getIntent().getIntExtra("orderId", -1);
        titleBar.setTitle("订单详情");
        orderStatusIcon = (ImageView) findView(R.id.ivOrderStatus);
        scrollView = (ScrollView) findView(R.id.scrollView);
        leftButton = (Button) findView(R.id.btnLeft);
        expressLayout = (LinearLayout) findView(R.id.llExpress);
        expressLine = findView(R.id.expressLine);
        topLayout = (LinearLayout) findView(R.id.llTopView);
        statusText = (TextView) findView(R.id.tvStatus);
        subStatusText = (TextView) findView(R.id.tvSubStatus);
        expressNameText = (TextView) findView(R.id.expressName);
        expressNoText = (TextView) findView(R.id.expressNo);
        expressTimeText = (TextView) findView(R.id.expressTime);
        copyText = (TextView) findView(R.id.tvCopy);
        receiverNameText = (TextView) findView(R.id.tvName);
        receiverPhoneText = (TextView) findView(R.id.tvPhone);
        receiverAddressText = (TextView) findView(R.id.tvAddress);
        orderNoText = (TextView) findView(R.id.orderNo);
        orderNoteText = (TextView) findView(R.id.orderNote);
        createTimeText = (TextView) findView(R.id.createTime);
        paymentTimeText = (TextView) findView(R.id.paymentTime);
        receiveTimeLayout = (LinearLayout) findView(R.id.llReceiveTime);
        closeTimeLayout = (LinearLayout) findView(R.id.llCloseTime);
        subStatusLayout = (LinearLayout) findView(R.id.llSubStatus);
        callPhoneLayout = (LinearLayout) findView(R.id.llCallPhone);
        productContainer = (LinearLayout) findView(R.id.container);


        // Fetched once here and reused by the copy action.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // The bar starts fully transparent, with a white title and back icon, so it overlays the
        // header. mutate() keeps the alpha change from reaching other users of the same background
        // drawable.
        titleBar.getBackground().mutate().setAlpha(0);
        titleBar.setTitleColor(context.getResources().getColor(R.color.white));
        titleBar.setLeftImageResource(R.mipmap.gallery_pick_back_white);

        loadOrderDetail();
    }

    @Override
    public void initData() {
        // The left button, copy text and phone layout route through this activity's listener; the
        // back arrow finishes the activity directly.
        leftButton.setOnClickListener(this);
        copyText.setOnClickListener(this);

        callPhoneLayout.setOnClickListener(this);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fades the title bar in over scrollYZ, which is the header height minus the bar height.
        // Past 60% of that distance, it swaps the title and back icon to dark versions.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                int headerHeight = titleBar.getHeight();
                int scrollYZ = topLayout.getHeight() - headerHeight;
                Log.i("demand", "temp=" + scrollYZ + ",scrollY=" + scrollY);
                // At the top the bar is fully transparent. Past scrollYZ, the alpha keeps the last
                // value set.
                if (scrollY <= 0) {
                    titleBar.getBackground().mutate().setAlpha(0);
                } else if (scrollY > 0 && scrollY <= scrollYZ) {
                    // 标题栏随滚动渐变
                    float percent = scrollY * 255 / (scrollYZ);
                    // The integer product and division run before the float store. Header 400 and
                    // bar 100 give scrollYZ 300, and scrollY 150 gives 150*255/300 = 127, used for
                    // both the bar alpha and the title alpha.
                    titleBar.getBackground().mutate().setAlpha((int) percent);
                    titleBar.setTitleColor(titleBar.getCenterText().getTextColors().withAlpha((int) percent));
                }
                // Runs on every scroll event, outside the fade branch: with scrollYZ 300, anything
                // past 180 switches to the dark title color and black back icon, and scrolling
                // back below restores white.
                if ((float) scrollY / scrollYZ > 0.6) {
                    titleBar.setTitleColor(context.getResources().getColor(R.color.color_title));
                    titleBar.setLeftImageResource(R.mipmap.gallery_pick_back_black);
                } else {
                    titleBar.setTitleColor(context.getResources().getColor(R.color.white));
                    titleBar.setLeftImageResource(R.mipmap.gallery_pick_back_white);
                }

            }
        });
    }

    @Override
    public void processClick(View view) {
        if (order != null) {
            // Read once; it drives the btnLeft branches, which match the labels fillOrderInfo sets
            // for each status.
            int status = order.getStatus();
            switch (view.getId()) {
                case R.id.tvCopy:
                    // Copies the express number as currently displayed in the view, not a field of
                    // order.
                    ClipData data = ClipData.newPlainText("Label", expressNoText.getText().toString());
                    clipboardManager.setPrimaryClip(data);
                    ToastUtil.showShortToast("复制成功");
                    break;
                case R.id.llCallPhone:
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data1 = Uri.parse("tel:" + "00000000000");
                    intent.setData(data1);
                    startActivity(intent);
                    break;
                case R.id.btnLeft:

                    // Statuses 10 and 40 open the cancel screen with operateType 0 and request
                    // code 100; onActivityResult closes this screen when that screen returns
                    // RESULT_OK.
                    if (status == 10 || status == 40) {
                        Intent i = new Intent(this, OrderCancelActivity.class);
                        i.putExtra("orderId", order.getOrderId());
                        i.putExtra("operateType", 0);
                        startActivityForResult(i, 100);
                    }
                    // Statuses 0 and 60 ask for confirmation before removeOrder runs with
                    // operateType 1.
                    if (status == 0 || status == 60) {
                        new ConfirmDialog(DemandDetailActivity.this)
                                .setMessage("确认删除订单？")
                                .setCancelText("取消")
                                .setSubmitText("确定")
                                .setListener(new ConfirmDialog.ConfirmResultListener() {
                                    @Override
                                    public void onResult(Dialog dialog, boolean confirmed) {
                                        if (confirmed) {
                                            // Only a confirmed dialog removes the order;
                                            // cancelling does nothing.
                                            removeOrder(1);
                                        }
                                    }
                                })
                                .show();
                    }
                    // Status 50 reorders only when every product has productStatus 0. With two
                    // products, one of them status 2, showError is set and the partial-invalid
                    // message shows. A single invalid product gives the single-product message. A
                    // null product list leaves showError false and goes straight to buyAgain.
                    if (status == 50) {

                        List<Product> products = order.getMallOrderProductDtos();
                        boolean showError = false;
                        if (products != null) {
                            for (Product product : products) {
                                if (product.getProductStatus() != 0) {
                                    showError = true;
                                    break;
                                }
                            }
                        }
                        if (showError) {

                            if ((products.size() == 1)) {
                                ToastUtil.showShortToast("该药品已失效,不支持再次申请！");
                            } else if ((products.size() > 1)) {
                                ToastUtil.showShortToast("该需求中的部分药品已失效，请单独提交需求！");
                            }

                        } else {
                            this.buyAgain(String.valueOf(order.getOrderId()));
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch for every click while order is set. Product rows carry the tag
            // "status-id" from createProductItemView: "2-15" shows the missing-product toast,
            // while "0-15" opens GoodsDetailsActivity with productId "15" and type "3".
            String pList = (String) view.getTag();
            if (pList != null) {

                String value = pList.split("-")[0];
                if (value.equals("2")) {
                    ToastUtil.showShortToast("该商品不存在");
                } else {
                    String productId = pList.split("-")[1];
                    Intent intent = new Intent(this, GoodsDetailsActivity.class);
                    intent.putExtra("productId", productId);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request 100, the cancel screen, closes this screen, and only on RESULT_OK.
            if (requestCode == 100) {
                finish();
            }
        }
    }

    /**
     * Needs order and its product list to be non-null, since the loop calls size() directly.
     * Statuses other than 0, 10, 40, 50 and 60 leave the icon, status text and button label as the
     * layout set them.
     */
    private void fillOrderInfo() {
        productContainer.removeAllViews();
        List<Product> products = order.getMallOrderProductDtos();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            View productView = createProductItemView(product);
            productContainer.addView(productView);
        }

        orderNoText.setText(order.getOrderSn());
        orderNoteText.setText(order.getNote());
        createTimeText.setText(order.getCreateTime());
        // The receiver block shows only when both name and phone are non-empty; the address is
        // province, city and detail joined with no separator.
        if (!TextUtils.isEmpty(order.getReceiverName()) && !TextUtils.isEmpty(order.getReceiverPhone())) {
            receiverNameText.setText(order.getReceiverName());
            receiverPhoneText.setText(order.getReceiverPhone());
            receiverAddressText.setText(order.getReceiverProvince() + order.getReceiverCity() + order.getReceiverDetailAddress());

        } else {
            findView(R.id.llPersonMsg).setVisibility(View.GONE);
        }


        // Only status 0 hides the left button; every other status, including unknown ones, shows
        // it.
        if (order.getStatus() == 0) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        // Each status block sets icon, text and button label: 10 and 40 share the wait icon and
        // the cancel label, while 0 and 60 share the delete label.
        if (order.getStatus() == 0) {
            //待审核
            orderStatusIcon.setImageResource(R.mipmap.icon_order_handle);
            statusText.setText("取消申请中，等待审核…");
            leftButton.setText("删除需求");
        }
        if (order.getStatus() == 10) {
            //待客服
            orderStatusIcon.setImageResource(R.mipmap.head_wait_icon);
            statusText.setText("等待客服处理...");
            leftButton.setText("取消需求");
        }
        if (order.getStatus() == 40) {
            //待厂商
            orderStatusIcon.setImageResource(R.mipmap.head_wait_icon);
            statusText.setText("等待厂商配送中...");
            leftButton.setText("取消需求");
        }

        if(order.getStatus() == 50) {
            orderStatusIcon.setImageResource(R.mipmap.head_success_icon);
            statusText.setText("交易完成");
            leftButton.setText("再次需求");
        }

        if (order.getStatus() == 60) {
            orderStatusIcon.setImageResource(R.mipmap.icon_order_close1);
            statusText.setText("已关闭");
            leftButton.setText("删除需求");
        }
    }


    /**
     * Builds one row for a product. Its tag "productStatus-productId" and this activity as click
     * listener let processClick route taps on the row. The price slot shows the drug code.
     */
    private View createProductItemView(Product product) {
        // Inflating with a null parent skips the root's layout_ attributes; addView then gives the
        // row the container's default layout params.
        View productItemView = LayoutInflater.from(context).inflate(R.layout.item_my_order_sub_item, null);
        String pList = product.getProductStatus() + "-" + product.getProductId();
        productItemView.setTag(pList);
        productItemView.setOnClickListener(this);
        ImageView goodsImageView = (ImageView) productItemView.findViewById(R.id.goodsImage);
        TextView goodsTitleView = (TextView) productItemView.findViewById(R.id.goodsTitle);
        TextView goodsTypeView = (TextView) productItemView.findViewById(R.id.goodsType);
        TextView goodsPriceView = (TextView) productItemView.findViewById(R.id.goodsPrice);
        TextView goodsCountView = (TextView) productItemView.findViewById(R.id.goodsCount);

        goodsTitleView.setText(product.getProductName());
        goodsTypeView.setText(product.getProductSkuName());
        goodsPriceView.setText(product.getDrugCode());
        goodsCountView.setText("x" + product.getProductQuantity());

        // The image gets the good_default placeholder and is transformed by RoundedBitmapTransform
        // with 6.
        Glide.with(context)
                .load(product.getProductImage())
                .apply(RequestOptions.placeholderOf(R.mipmap.good_default)
                        .transform(new RoundedBitmapTransform(context, 6))
                )
                .into(goodsImageView);
        return productItemView;
    }


    /**
     * Shows the loading dialog on start and dismisses it on error or on a result. A result is
     * stored from httpResult.data as order and fills the screen. Each override calls the base
     * subscriber first.
     */
    private void loadOrderDetail() {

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
            public void onNext(HttpResult<OrderDetail> httpResult) {
                super.onNext(httpResult);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                order = httpResult.data;
                fillOrderInfo();
            }
        });
    }

    private void buyAgain(String orderId) {
        // Uses a plain Subscriber, so this method dismisses the dialog itself in onCompleted and
        // onError and shows its own network toast.
        ApiRequest.buyAgain(orderId, new Subscriber<HttpResult>() {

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
                ToastUtil.showShortToast("网络异常，请稍后重试");
            }

            @Override
            public void onNext(HttpResult result) {
                // Code "000" means success and offers to open ShoppingCartActivity with type "3";
                // any other code shows the server's errorMessage.
                if (result.code.equals("000")) {
                    // Confirming opens the cart; closing the dialog leaves this screen as it is.
                    new ConfirmDialog(DemandDetailActivity.this)
                            .setCancelText("关闭")
                            .setSubmitText("前往需求清单")
                            .setMessage("商品已加入需求清单")
                            .setListener(new ConfirmDialog.ConfirmResultListener() {
                                @Override
                                public void onResult(Dialog dialog, boolean confirmed) {
                                    if (confirmed) {
                                        Intent intent = new Intent(DemandDetailActivity.this, ShoppingCartActivity.class);
                                        intent.putExtra("type", "3");
                                        startActivity(intent);
                                    }
                                }
                            })

                            .show();
                } else {
                    ToastUtil.showShortToast(result.errorMessage);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }



    /**
     * Does nothing when order is null. operateType is passed through unchanged (1 from the delete
     * confirmation), with an empty string as the third argument.
     */
    private void removeOrder(final int operateType) {
        if (order != null) {
            ApiRequest.removeOrder(order.getOrderId(), operateType, "", new Subscriber<HttpResult>() {
                @Override
                public void onStart() {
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
                    ToastUtil.showShortToast("网络异常，请稍后重试");
                }

                @Override
                public void onNext(HttpResult result) {
                    // On success, the order list is told to refresh (index 0) through the
                    // broadcast, then this screen closes. Other codes show the server's message.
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
}
