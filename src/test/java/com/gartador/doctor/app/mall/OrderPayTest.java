/*
 * Drives the mall's buy-now flow from the goods page to the checkout stand against the stub
 * server, and checks what each payment channel does to the stored order. setUp takes the shared
 * stub server, signs in and clears any preset Alipay result. checkOut then places the order and
 * returns the server's record of it, and each test pays from the checkout and reads that record's
 * status and payment fields afterwards.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.mall.order.MyOrderDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** An order submitted paid at the checkout: WeChat and Alipay answer unpaid unless the test pays. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderPayTest {
    /**
     * Stub backend whose store holds the orders and payment records the app creates during a test.
     */
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        // Without this reset, a "9000" preset by one test would pay the next test's order. With
        // null, Alipay reports the payment as cancelled, as the first test shows.
        PayTask.setNextResultForTest(null);
    }

    /** The blood pressure meter bought at once: 199 + 10 postage - the held 10 off 100, on to the checkout. */
    private JsonObject checkOut() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("productId", "301").putExtra("type", "0"));
        app.click("good_buy");
        app.click("标准款");
        app.click("format_shop_cart");
        app.click("tv_order_pay");
        assertEquals(OrderCheckStandActivity.class, app.current().getClass());
        // Only the order placed in this test passes the filter on orderId above 1000. get(0)
        // therefore expects exactly one such order.
        return server.store.where("mallOrders", o -> o.get("orderId").getAsInt() > 1000).get(0);
    }

    @Test
    public void neitherWechatNorAlipayPaysAndTheOrderStaysToPay() {
        JsonObject order = checkOut();
        // app.texts() is also passed as the failure message, so a mismatch prints the whole
        // screen. WeChat is the preselected channel, hence the 微信支付 label on the pay button.
        assertTrue(app.texts(), app.texts().contains("¥199 | 微信 | 支付宝 | 微信支付¥199"));
        app.click("stand_order_pay");
        // No WeChat client exists on the test device, so the app stops at once with this toast.
        assertEquals("您还未安装微信客户端！", app.toast());

        app.click("支付宝");
        assertTrue(app.texts().contains("支付宝支付¥199"));
        app.click("stand_order_pay");
        // The Alipay result arrives asynchronously, so the toast is awaited before it is read.
        app.waitUntil(() -> "支付取消".equals(app.toast()));
        assertEquals("支付取消", app.toast());
        assertEquals(OrderCheckStandActivity.class, app.current().getClass());
        // Status 10 is the unpaid state the order was created in.
        assertEquals(10, order.get("status").getAsInt());
        // Two payment records, one for the WeChat attempt and one for the Alipay attempt.
        assertEquals(2, server.store.list("mallPayments").size());
    }

    @Test
    public void aPaymentAlipayMakesShowsTheSuccessPageAndPaysTheOrder() {
        JsonObject order = checkOut();
        app.click("支付宝");
        // 9000 is the Alipay SDK's success status, so the next pay call succeeds.
        PayTask.setNextResultForTest("9000");
        app.click("stand_order_pay");
        app.waitUntil(() -> app.current() instanceof WebViewActivity);

        // The Alipay success is announced through this broadcast action, and errCode 0 marks it a
        // success.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.wxpay.result".equals(i.getAction())).findFirst().get();
        assertEquals(0, result.getIntExtra("errCode", -1));
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertEquals("https://portal.example/page/common/buySuccess.html", app.current().getIntent().getStringExtra("url"));
        assertEquals(1, app.current().getIntent().getIntExtra("webType", 0));
        // js calls the success page's script, which gets the amount and order id from the app.
        assertEquals("¥199", app.js("getPaymentAmount"));
        assertEquals(order.get("orderId").getAsInt(), app.js("getOrderId"));

        // the order read again: the server has asked Alipay about the trade
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("orderId", order.get("orderId").getAsInt()));
        assertTrue(app.texts(), app.texts().contains("商家处理中") && app.texts().contains("支付宝"));
        // The stored order moved from 10 to 20 and records payType 2 for Alipay.
        assertEquals(20, order.get("status").getAsInt());
        assertEquals(2, order.get("payType").getAsInt());
    }
}
