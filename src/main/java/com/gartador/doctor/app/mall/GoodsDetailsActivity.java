/*
 * Shows one mall or drug product, requests its details by the productId intent extra, and lets the
 * user pick a specification, add it to the cart or buy it now. initView finds the views, sets up
 * the fading title bar, starts the detail request and registers a receiver that reloads
 * promotions. A successful detail response fills goodsDetails, decides which buttons are enabled,
 * selects a SKU passed in the intent and then triggers loadPromotion. Cart, buy and format clicks
 * open MallFormatActivity with request codes 100 to 102. onActivityResult stores the chosen
 * position and quantity, then adds to the cart or builds an order from the shared goodsDetails,
 * quantity and selected index.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.util.ScreenUtil;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.GoodsDetailsInfo;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 商城/药品的商品详情
 */

public class GoodsDetailsActivity extends BaseActivity {
    private GoodsDetailsView goodsDetailsView;
    private NestedScrollView scrollView;
    private LinearLayout homeLayout;
    private Button shopCartButton;
    private Button buyButton;
    /**
     * Null until the detail response parses. openFormatActivity checks it, and buyNow and
     * addToCart are only reached through its results, so they can read it without their own null
     * check.
     */
    private GoodsDetailsInfo goodsDetails;

    private String productId = "";
    /**
     * Starts at 1 and is replaced by the "num" extra each time MallFormatActivity returns, so cart
     * and order requests use the last chosen amount.
     */
    private int quantity = 1;

    private LinearLayout mallLayout,drugLayout,demandLayout,kefuLayout;
    private Button demandAddButton;

    private RelativeLayout titleBarLayout;
    private View titleView;
    private RelativeLayout titleBarButtonLayout;
    private ImageView titleBackImage;
    private ImageView titleShopImage;

    private TextView titleText;

    /**
     * Created and registered at the end of initView and unregistered in onDestroy; the two calls
     * must stay paired or the activity leaks the receiver.
     */
    private BroadcastReceiver promotionReceiver;
    /**
     * Never null after initView, so the later productType.equals calls cannot throw; the value "3"
     * switches every drug-specific branch.
     */
    private String productType;
    @Override
    public int getLayoutId() {

        return R.layout.activity_goods_details;
    }

    @Override
    public void initView() {
        // May be null if the extra is missing; it is sent unchanged to the detail, promotion and
        // analytics calls.
        productId = getIntent().getStringExtra("productId");
        String type = getIntent().getStringExtra("type");
        productType = TextUtils.isEmpty(type) ? "" : type;
        reportDetailsEvent();
        kefuLayout = (LinearLayout) findView(R.id.layout_kefu);
        goodsDetailsView = (GoodsDetailsView) findView(R.id.layout_good_details);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // The image height is the screen width minus the status bar height, so on a 1080 px wide
        // screen with a 72 px status bar it is 1008 px.
        goodsDetailsView.setImageViewHeight(width - TitleBar.getStatusBarHeight());

        titleBarLayout = (RelativeLayout) findView(R.id.good_title_bar_layout);
        titleView = findView(R.id.goods_title_view);
        titleBarButtonLayout = (RelativeLayout) findView(R.id.good_title_bar_btn_layout);
        titleBackImage = (ImageView) findView(R.id.good_title_back);
        titleShopImage = (ImageView) findView(R.id.good_title_shop);
        titleText = (TextView) findView(R.id.goods_title_text);
        scrollView = (NestedScrollView) findView(R.id.good_scroll_view);
        homeLayout = (LinearLayout) findView(R.id.layout_home);
        shopCartButton = (Button) findView(R.id.good_shop_cart);
        buyButton = (Button) findView(R.id.good_buy);
        mallLayout = (LinearLayout) findView(R.id.layout_mall);
        drugLayout = (LinearLayout) findView(R.id.layout_drug);
        demandLayout = (LinearLayout) findView(R.id.layout_demand);
        demandAddButton = (Button) findView(R.id.demand_add);


        // Must run after titleView, titleBarButtonLayout, titleText and scrollView are found
        // above, because it reads their layout params and backgrounds right away.
        setupTitleBarScroll();
        // 加载产品详情
        ApiRequest.productDetail(productId, new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtil.showToast(context, "加载失败，请稍后重试");
            }

            @Override
            public void onNext(Object s) {
                handleResult((HttpResult<Object>) s);
            }

            public void handleResult(HttpResult<Object> result) {
                // Code "000" parses the data, "001" shows that the product is no longer valid and
                // closes the page, and any other code shows the server's errorMessage.
                if (result.code.equals("000")) {
                    // The data arrives as a generic object, so it is turned back into JSON text
                    // with Gson and then parsed into GoodsDetailsInfo through org.json.
                    String json = new Gson().toJson(result.data);
                    if(!TextUtils.isEmpty(json)){
                        try {
                            goodsDetails = GoodsDetailsInfo.parseBean(new JSONObject(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, "加载失败，请稍后重试");
                            return;
                        }
                        goodsDetailsView.bindGoodsInfo(goodsDetails,getIntent().getBooleanExtra("isGift",false));
                        // Only when product status is 0, isOpenPrice is 0 and publishTerminal
                        // contains "2" does this code enable the cart and buy buttons; otherwise
                        // it disables the demand add button instead.
                        if(goodsDetails.getProductStatus()==0&&goodsDetails.getIsOpenPrice()==0&&goodsDetails.getPublishTerminal().contains("2")){
                            shopCartButton.setEnabled(true);
                            buyButton.setEnabled(true);
                        }else {
                            demandAddButton.setEnabled(false);
                        }
                        // Use -1 to mean no SKU was requested. The loop does not break, so if
                        // several specifications share the SKU id the last one stays selected, and
                        // if none match the view keeps its default selection.
                        int skuProductId = getIntent().getIntExtra("skuId",-1);
                        if(skuProductId != -1){
                            for (int i = 0;i < goodsDetails.getSpecifications().size();i++){
                                GoodsDetailsInfo.SpecificationsBean details = goodsDetails.getSpecifications().get(i);
                                if(details.getProductSkuId()==skuProductId){
                                    goodsDetailsView.selectSpecification(i);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(productType) && productType.equals("3")) {// 药品
                            drugLayout.setVisibility(View.VISIBLE);
                            demandLayout.setVisibility(View.VISIBLE);
                            mallLayout.setVisibility(View.GONE);
                            titleShopImage.setVisibility(View.GONE);

                        }
                    }
                    // Runs for every "000" response, even when the data serializes to empty text,
                    // so promotions can still load without details.
                    loadPromotion();

                } else if (result.code.equals("001")) {
                    ToastUtil.showToast(context, "该商品已失效");
                    finish();
                } else {
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        });

        // Any broadcast with the action registered below reloads promotions, for example after a
        // coupon is claimed elsewhere, without reloading the product details.
        promotionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadPromotion();
            }
        };
        registerReceiver(promotionReceiver,new IntentFilter("com.yftx.doctor.good.promotion"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(promotionReceiver);
        super.onDestroy();
    }

    @Override
    public void initData() {
        setOnClick(kefuLayout);
        setOnClick(titleBackImage);
        setOnClick(titleShopImage);
        setOnClick(homeLayout);
        setOnClick(shopCartButton);
        setOnClick(buyButton);
        setOnClick(titleText);
        setOnClick(demandAddButton);
        setOnClick(demandLayout);
        // 添加点击监听
        goodsDetailsView.setOnChildClickListener(this);
        setOnClick(findView(R.id.tv_format_freight));
    }

    /**
     * 上报 商品详情页面(productId)
     */
    private void reportDetailsEvent() {
        HashMap<String, String> map = new HashMap<>();
        // If no doctor id is saved, the event is reported with "-1".
        map.put("doctor_id", "" + SharedPrefsUtils.getSharedValue(context, "doctorId", -1));
        map.put("productId", productId);
        MobclickAgent.onEvent(context, "good_details", map);
    }




    private void setupTitleBarScroll() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // The spacer view is sized to the status bar so the title buttons sit below it while the
        // image scrolls under it.
        layoutParams.height = TitleBar.getStatusBarHeight();
        titleView.setLayoutParams(layoutParams);

        // mutate gives each view its own drawable state, so changing the alpha does not change
        // other views that share the same background resource.
        titleView.getBackground().mutate().setAlpha(0);
        titleBarButtonLayout.getBackground().mutate().setAlpha(0);
        titleText.setVisibility(View.GONE);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                // The fade reaches full opacity when the image has scrolled under the title bar.
                // With a 1008 px image and a 168 px bar, a scrollY of 420 gives 420 / 840 = 0.5,
                // so alpha becomes 127; at 840 or more it is capped at 1.
                float process = Math.min(1, scrollY / (goodsDetailsView.getGoodsImageView().getHeight() - titleBarLayout.getHeight() * 1f));

                titleBarButtonLayout.getBackground().mutate().setAlpha((int) (255 * process));
                titleView.getBackground().mutate().setAlpha((int) (255 * process));
                if(process >= 1){
                    titleText.setVisibility(View.VISIBLE);
                }else {
                    titleText.setVisibility(View.GONE);
                }

                // Past three screen heights of scrolling, the title becomes a clickable
                // back-to-top label handled by the goods_title_text case; below that it shows the
                // product or drug title and ignores clicks.
                if(scrollY > ScreenUtil.getScreenHeight(context)*3){
                    titleText.setText("返回顶部");
                    titleText.setClickable(true);
                }else {
                    if(!productType.equals("3")){
                        titleText.setText("商品详情");
                    }else {
                        titleText.setText("药品详情");
                    }
                    titleText.setClickable(false);
                }
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            // Request code 103 makes onActivityResult reload promotions when the coupon page
            // returns RESULT_OK.
            case R.id.layout_coupon:
                if (promotionInfo != null) {
                    Intent intent = new Intent(context, GoodsPromotionActivity.class);
                    intent.putExtra("promotion", promotionInfo);
                    startActivityForResult(intent, 103);
                }
                break;
            case R.id.good_title_back:
                finish();
                break;
            case R.id.goods_title_text:
                scrollView.smoothScrollTo(0, 0);
                break;
            case R.id.good_title_shop:
                openShoppingCart();
                break;
            case R.id.layout_home:
                startActivity(new Intent(context, MainActivity.class));
                finish();
                break;
            case R.id.layout_kefu://客服
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "012345678900");
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.layout_demand:
                openShoppingCart();
                break;
            // Request codes tell onActivityResult what to do: 101 adds to the cart, 102 buys now,
            // and 100 lets the returned FormatAction decide.
            case R.id.good_shop_cart:
                openFormatActivity(101);
                break;
            case R.id.good_buy:
                openFormatActivity(102);
                break;
            case R.id.demand_add:
                openFormatActivity(101);
                break;
            case R.id.layout_format:
                openFormatActivity(100);
                break;
            case R.id.iv_promotion_img:
                if (!TextUtils.isEmpty(goodsDetails.getSpreadUrl())) {//跳转推广网页
                    Intent intent2 = new Intent(context, WebViewActivity.class);
                    intent2.putExtra("url", goodsDetails.getSpreadUrl());
                    startActivity(intent2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开规格选择界面
     */
    private void openFormatActivity(int code) {
        // Clicks before the details have loaded, or when there are no specifications, do nothing.
        if(goodsDetails == null || goodsDetails.getSpecifications() == null){
            return;
        }
        Intent intent = new Intent(context, MallFormatActivity.class);
        intent.putExtra("type", MallFormatActivity.FormatAction.BUY);
        intent.putExtra("formatList", (Serializable) goodsDetails.getSpecifications());
        // Passes the index of the currently selected specification, not a SKU id; the result
        // returns an index in the same list.
        intent.putExtra("position", goodsDetailsView.getCheckSpecificationsBean());
        intent.putExtra("num", quantity);
        intent.putExtra("image", goodsDetails.getProductImage());
        intent.putExtra("productType",productType);
        intent.putExtra("isOpenPrice",goodsDetails.getIsOpenPrice());
        intent.putExtra("publishTerminal",goodsDetails.getPublishTerminal());
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK the selection is applied first, so addToCart and buyNow read the newly
        // chosen specification index and quantity.
        if (resultCode == RESULT_OK) {// 直接点击获取数据
            int pos = data.getIntExtra("position", -1);
            quantity = data.getIntExtra("num", 1);
            goodsDetailsView.selectSpecification(pos);
            if (requestCode == 100) {
                MallFormatActivity.FormatAction formatAction = (MallFormatActivity.FormatAction) data.getSerializableExtra("type");
                if (formatAction == MallFormatActivity.FormatAction.CART) {
                    addToCart();
                } else {// BUY
                    buyNow();
                }
            } else if (requestCode == 101) {//加入购物车
                addToCart();
            } else if (requestCode == 102) {//立即购买
                buyNow();
            } else if (requestCode == 103) {//优惠卷更新
                loadPromotion();
            }
        } else if (resultCode == 1) {// 选中规格返回
            int pos = data.getIntExtra("position", -1);
            quantity = data.getIntExtra("num", 1);
            goodsDetailsView.selectSpecification(pos);
        }
    }

    private PromotionInfo promotionInfo;

    // 立即购买
    private void buyNow() {
        List<CartItemBean> items = new ArrayList<>();
        CartItemBean item = new CartItemBean();
        // productId must be numeric text here, or Integer.parseInt throws NumberFormatException.
        item.setProductId(Integer.parseInt(productId));
        item.setQuantity(quantity);
        item.setProductName(goodsDetails.getProductName());
        item.setProductImg(goodsDetails.getProductImage());

        // The view's selected index must be within the specifications list; the SKU, catalog name
        // and price all come from that entry.
        GoodsDetailsInfo.SpecificationsBean specification = goodsDetails.getSpecifications().get(goodsDetailsView.getCheckSpecificationsBean());
        item.setCatalogName(specification.getCatalogName());
        item.setPurchasePrice(new BigDecimal(specification.getPurchasePrice()));
        item.setProductSkuId(specification.getProductSkuId());
        items.add(item);

        // After this block promotionInfo and both of its lists are non-null, so later reads of the
        // field meet empty lists rather than null.
        if (promotionInfo == null) {
            promotionInfo = new PromotionInfo();
        }
        if (promotionInfo.getPromotionOuts() == null) {
            promotionInfo.setPromotionOuts(new ArrayList<>());
        }
        if (promotionInfo.getPromotionCouponOuts() == null) {
            promotionInfo.setPromotionCouponOuts(new ArrayList<>());
        }
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra("list", (Serializable) items);
        // Sends only the single item list and a "from" value of 1; the selected price and SKU go
        // inside the CartItemBean.
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    // 打开购物车
    private void openShoppingCart() {
        Intent intent = new Intent(context, ShoppingCartActivity.class);
        // The cart page gets the same type string, so a drug page opens the cart in its drug mode.
        intent.putExtra("type",productType);
        startActivity(intent);
    }

    /**
     * 添加商品到购物车
     */
    private void addToCart() {
        // 获取商品SKU
        GoodsDetailsInfo.SpecificationsBean specification = goodsDetails.getSpecifications().get(goodsDetailsView.getCheckSpecificationsBean());
        // 添加购物车
        ApiRequest.addItemToCart(goodsDetails.getProductId(), quantity + "", specification.getProductSkuId() + "", new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(context, "添加失败，请稍后重试");
            }

            @Override
            public void onNext(Object s) {
                handleResult((HttpResult) s);
            }

            void handleResult(HttpResult result) {
                // On success a custom centered toast is shown. Its message is replaced only for
                // drugs ("3"); other products keep the text defined in toast_add_cart.
                if (result.code.equals("000")) {
                    Toast toast = new Toast(context);
                    View toastView = LayoutInflater.from(context).inflate(R.layout.toast_add_cart, null);
                    TextView textView = (TextView) toastView.findViewById(R.id.toast_message);
                    if(productType.equals("3")){//药品加入需求清单
                        textView.setText("添加成功\n在需求清单中等亲~");
                    }
                    toast.setView(toastView);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }

    private void loadPromotion() {
        // Called from the detail response, the broadcast receiver and the coupon result (103), so
        // the promotion view can be refreshed several times during one visit.
        if(!productType.equals("3")){//药品不查询促销
            ApiRequest.getProductPromotion(productId, "", new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Object s) {
                    handleResult((HttpResult<PromotionInfo>) s);
                }

                public void handleResult(HttpResult<PromotionInfo> result) {
                    if (result.code.equals("000")) {
                        // The stored result feeds the coupon click in processClick, which opens
                        // GoodsPromotionActivity only once this is non-null.
                        promotionInfo = result.data;
                        goodsDetailsView.setPromotionData(result.data);
                    }
                }
            });
        }
    }

}
