/*
 * Hosts a WebView for in-app HTML pages and lets their JavaScript reach the app through a JsBridge
 * object named "android". initView reads the page URL and options from the intent and the doctor,
 * institute and token values from shared preferences, then loads the page. initData adds the
 * toolbar listeners plus the page progress and title callbacks. Bridge methods give scripts the
 * payment amount, order id and ids, and the token only for a page passing the origin check against
 * the launch URL. They also let scripts add to the cart or open app screens.
 */
package com.gartador.doctor.app.clinic.coupon;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.app.mall.ShoppingCartActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpSubscriber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webview页面
 */
public class WebViewActivity extends BaseActivity{

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private ImageView homeButton;
    private ImageView cartButton;
    private TextView titleView;
    /**
     * 0 shows the home and cart buttons; any other value from the "webType" extra hides them.
     */
    private int webType = 0;
    private String url = "";
    /**
     * Holds the URL of the page most recently started; onPageStarted writes it and getToken reads
     * it. It is volatile because bridge methods are called on a WebView thread other than the UI
     * thread.
     */
    private volatile String pageUrl;
    private String truePay = "";
    /**
     * -1 and the empty strings remain when shared preferences or the intent lack these values.
     */
    private int doctorId = -1;
    private int instituteId = -1;
    private String tokenId = "";
    private String commentId = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        progressBar = (ProgressBar) findView(R.id.progress);
        webView = (WebView) findView(R.id.webView);
        backButton = (ImageView) findView(R.id.ivBack);
        homeButton = (ImageView) findView(R.id.ivHome);
        cartButton = (ImageView) findView(R.id.ivMallCart);
        titleView = (TextView) findView(R.id.tvTitle);
        if (getIntent().hasExtra("url")){
            url = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("webType")){
            webType = getIntent().getIntExtra("webType", 0);
        }
        if (getIntent().hasExtra("truePay")){
            truePay = getIntent().getStringExtra("truePay");
        }
        if (getIntent().hasExtra("commentId")){
            commentId = getIntent().getStringExtra("commentId");
        }
        if (webType == 0){
            homeButton.setVisibility(View.VISIBLE);
            cartButton.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the toolbar layout the same while the buttons are
            // hidden.
            homeButton.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.INVISIBLE);
        }
        // The casts expect these preference entries to be stored as Integer and String; the
        // defaults -1 and "" apply when they are absent.
        doctorId = (Integer) SharedPrefsUtils.getSharedValue(this,"doctorId",-1);
        tokenId = (String) SharedPrefsUtils.getSharedValue(this,"tokenId","");
        instituteId = (Integer) SharedPrefsUtils.getSharedValue(this,"instituteId",-1);
        initWebSettings();
        webView.loadUrl(url);
        // Any page loaded into this WebView can call the bridge methods as window.android.
        webView.addJavascriptInterface(new JsBridge(),"android");
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置支持js
        webSettings.setJavaScriptEnabled(true);
        // 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Defers to WebViewClient, so links keep loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded on each navigation inside this WebView, so getToken checks the page now
                // loading, not only the launch URL.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key steps back through the WebView history first. It closes the activity
        // with RESULT_OK only when no history is left; the toolbar back button closes at once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ivMallCart:
                Intent cartIntent = new Intent(WebViewActivity.this, ShoppingCartActivity.class);
                cartIntent.putExtra("type","");
                startActivity(cartIntent);
                break;
            case R.id.ivHome:
                startActivity(new Intent(this,MainActivity.class));
                break;

        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the order id that getOrderId hands to pages, so a page opened later gets -1
        // unless the id is stored again.
        SharedPrefsUtils.putSharedValue(this,"order_id",-1);
    }

    public class JsBridge{

        /**
         * h5页面交互跳转页面
         * @param type
         */
        @JavascriptInterface
        public void backToApp(int type){
            // 1 opens MainActivity and 2 opens CouponActivity, and either one then finishes this
            // page; any other value does nothing.
            Intent intent = null;
            if (type == 1){
                //回到主页面
                intent = new Intent(WebViewActivity.this,MainActivity.class);
            }
            if (type == 2){
                //优惠券页面
                intent = new Intent(WebViewActivity.this,CouponActivity.class);
            }
            if (intent != null) {
                startActivity(intent);
                finish();
            }
        }

        /**
         * 获取实际支付金额
         */
        @JavascriptInterface
        public String getPaymentAmount(){
            return truePay;
        }

        @JavascriptInterface
        public int getOrderId(){
            // Reads the id at call time, so it is whatever was last stored under "order_id", or -1
            // when absent.
            int orderId = (Integer) SharedPrefsUtils.getSharedValue(WebViewActivity.this,"order_id",-1);
            return orderId;
        }

        /**
         * 获取医生Id和机构Id
         */
        @JavascriptInterface
        public String getParameter(){
            // Both ids go out as strings: doctorId 12 and a missing instituteId give "12" and
            // "-1".
            JSONObject json = new JSONObject();
            try {
                json.put("doctorId",String.valueOf(doctorId));
                json.put("instituteId",String.valueOf(instituteId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        /**
         * 添加购物车
         * @param productId 商品Id
         * @param productSkuId 商品skuId
         * @param quantity 商品数量
         */
        @JavascriptInterface
        public void addShoppingCart(String productId,String productSkuId,String quantity){
            // Sends the page's arguments as given. Only a "000" reply shows a toast, and the page
            // itself gets no result back.
            ApiRequest.addItemToCart(productId, quantity, productSkuId, new HttpSubscriber(){
                @Override
                public void onNext(HttpResult result) {
                    super.onNext(result);
                    if (result.code.equals("000")){
                        ToastUtil.showShortToast("操作成功");
                    }
                }
            });
        }

        /**
         * 跳转到商品详情页
         * @param productId 商品Id
         */
        @JavascriptInterface
        public void goodsDetails(String productId){
            Intent intent = new Intent(WebViewActivity.this,GoodsDetailsActivity.class);
            // Unlike backToApp, this does not finish the web page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("productId",productId);
            startActivity(intent);
        }
        @JavascriptInterface
        public String findByDoctorId(){
            return String.valueOf(doctorId);
        }

        @JavascriptInterface
        public String getToken(){
            // Gives the token only while the current page URL and the launch URL pass
            // ArticleDetailsActivity.isSameOrigin; otherwise the page gets an empty string.
            return ArticleDetailsActivity.isSameOrigin(pageUrl, url) ? tokenId : "";
        }

        @JavascriptInterface
        public String getCommentId(){
            return commentId;
        }
    }
}
