/*
 * Drives the in-app web page screen against the stub server. Each test launches it with extras and
 * fetches the JavaScript interface the screen registers on its WebView under "android". The test
 * then calls that bridge directly, as a page script would. Assertions check the title and icons
 * that the extras set, the values the bridge hands back, and the screens its navigation calls
 * open. The server and sign-in are set up fresh before every launch, so the bridge always answers
 * for the signed-in doctor.
 */
package com.gartador.doctor.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.CouponActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/**
 * H3: a web page in the app, with its title and home/cart icons by webType, and the bridge its
 * script calls (no page runs on the host, so the test calls the bridge as the page would).
 */
@RunWith(ServerRunner.class)
public class WebViewBridgeTest {
    /**
     * Kept so the cart test can query the rows the bridge's calls stored on the server.
     */
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Both steps run before any test opens the screen, so every launch sees a live server and
        // a stored sign-in.
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    /**
     * Sets the component on the caller's intent, so callers pass only extras. The bridge is looked
     * up only after launch, once the screen has attached it to its WebView.
     */
    private WebViewActivity.JsBridge open(Intent intent) {
        app.launch(intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class));
        return (WebViewActivity.JsBridge) shadowOf((WebView) app.view("webView")).getJavascriptInterface("android");
    }

    @Test
    public void aPageOpensWithItsTitleAndAnswersTheBridge() throws Exception {
        // A known order id, 88, lets getOrderId be checked against it and lets backToApp be seen
        // to overwrite it with -1 later.
        SharedPrefsUtils.putSharedValue(RuntimeEnvironment.getApplication(), "order_id", 88);
        WebViewActivity.JsBridge bridge = open(new Intent().putExtra("url", "https://portal.example/yftx/page/pay/success.html")
                .putExtra("webType", 1).putExtra("truePay", "199.5").putExtra("commentId", "12"));
        WebView webView = (WebView) app.view("webView");
        assertEquals("https://portal.example/yftx/page/pay/success.html", shadowOf(webView).getLastLoadedUrl());
        // No page runs on the host, so the title callback is fired by hand; the screen copies that
        // title into tvTitle.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "支付成功");
        assertEquals("支付成功", ((TextView) app.view("tvTitle")).getText().toString());
        // With webType 1 the home icon is hidden; the cart test opens with no webType and finds it
        // visible.
        assertEquals(View.INVISIBLE, app.view("ivHome").getVisibility());

        JSONObject parameter = new JSONObject(bridge.getParameter());
        assertEquals("1", parameter.getString("doctorId"));
        assertEquals("1", parameter.getString("instituteId"));
        assertEquals("1", bridge.findByDoctorId());
        // getToken depends on the page last started: a page on the same site gets the stored
        // tokenId, while another host gets an empty string.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://portal.example/yftx/page/pay/detail.html", null);
        assertEquals(SharedPrefsUtils.getSharedValue(app.current(), "tokenId", ""), bridge.getToken());
        // a page of another site, reached by a link, gets no token
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.example/page.html", null);
        assertEquals("", bridge.getToken());
        assertEquals("199.5", bridge.getPaymentAmount());
        assertEquals(88, bridge.getOrderId());
        assertEquals("12", bridge.getCommentId());

        // goodsDetails opens the product screen with its argument as the productId extra; going
        // back returns to the web page for the next call.
        bridge.goodsDetails("301");
        app.settle();
        assertEquals(GoodsDetailsActivity.class, app.current().getClass());
        assertEquals("301", app.current().getIntent().getStringExtra("productId"));
        app.back();

        // backToApp(2) lands on the coupon screen and sets order_id to -1. The read's default of 0
        // therefore cannot be mistaken for that result.
        bridge.backToApp(2);
        app.settle();
        assertEquals(CouponActivity.class, app.current().getClass());
        // the page gone, the paid order is forgotten
        assertEquals(-1, SharedPrefsUtils.getSharedValue(app.current(), "order_id", 0));
    }

    @Test
    public void addShoppingCartFillsTheDoctorsCart() {
        // No webType extra, so both the home and the cart icons are shown.
        WebViewActivity.JsBridge bridge = open(new Intent().putExtra("url", "https://portal.example/yftx/page/mall/activity.html"));
        assertEquals(View.VISIBLE, app.view("ivHome").getVisibility());
        assertEquals(View.VISIBLE, app.view("ivMallCart").getVisibility());

        // Two adds of the same product and SKU merge into one cart row whose quantity is summed, 2
        // + 3 = 5, as the asserts below check.
        bridge.addShoppingCart("302", "3022", "2");
        app.settle();
        assertEquals("操作成功", app.toast());
        bridge.addShoppingCart("302", "3022", "3");
        app.settle();
        // Rows are filtered by doctorId 1, the doctor that AppDriver.signedIn stores.
        List<JsonObject> cart = server.store.where("mallCart", i -> i.get("doctorId").getAsInt() == 1);
        assertEquals(1, cart.size());
        assertEquals(302, cart.get(0).get("productId").getAsInt());
        assertEquals(3022, cart.get(0).get("productSkuId").getAsInt());
        assertEquals(5, cart.get(0).get("quantity").getAsInt());

        // the server's refusals reach the doctor as they are
        bridge.addShoppingCart("302", "3011", "1");
        app.settle();
        assertEquals("请选择商品规格和数量", app.toast());
        // A quantity of 76 on top of the 5 already held is refused for stock. After all three
        // refusals the row still reads 5.
        bridge.addShoppingCart("302", "3022", "76");
        app.settle();
        assertEquals("库存不足", app.toast());
        bridge.addShoppingCart("399", "3991", "1");
        app.settle();
        assertEquals("商品不存在", app.toast());
        assertEquals(5, cart.get(0).get("quantity").getAsInt());

        // backToApp(1) returns to the main screen on its home tab.
        bridge.backToApp(1);
        app.settle();
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(app.texts().contains("首页"));
    }
}
