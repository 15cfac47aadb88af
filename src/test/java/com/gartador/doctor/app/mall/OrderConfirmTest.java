/*
 * Confirms mall orders through the app against a stub server and checks what the server stores.
 * put seeds cart rows straight into the store, checkOut ticks the whole cart and moves to the
 * confirmation, and order and made find orders by ids above 1000, which the server gives only to
 * new orders. The tests cover a payable order, an order fully paid by a coupon, a demand, a
 * missing address, and an order placed before its postage has loaded.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.mall.demand.DoctorDemandActivity;
import com.gartador.doctor.app.mall.order.MyOrderActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** An order confirmed with its address, coupons, remark and freight; the server stores what it computes the same way. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderConfirmTest {
    /**
     * Assigned in setUp; every store read and seed here goes through it.
     */
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    /**
     * Adds a cart row for doctor 1 without the app. Gson's JsonParser accepts the unquoted keys.
     */
    private void put(int id, int product, int sku, int quantity) {
        server.store.list("mallCart").add(JsonParser.parseString(String.format(
                "{cartItemId: %d, doctorId: 1, productId: %d, productSkuId: %d, quantity: %d}", id, product, sku, quantity)));
    }

    /** The cart (or the demand list, type "3") with all its goods checked, on to the confirmation. */
    private void checkOut(String type) {
        // The type extra is "" for the ordinary cart and "3" for the demand list.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class).putExtra("type", type));
        app.click("cart_all_check_layout");
        app.click("cart_pay");
        assertEquals(OrderConfirmActivity.class, app.current().getClass());
    }

    /** The one order submitted here (the seed's orders have ids under the server's new ones). */
    private JsonObject order() {
        // Asserting a count of one first makes a second stray order fail here instead of passing
        // with the first match.
        assertEquals(1, made());
        return server.store.where("mallOrders", o -> o.get("orderId").getAsInt() > 1000).get(0);
    }

    private int made() {
        return server.store.where("mallOrders", o -> o.get("orderId").getAsInt() > 1000).size();
    }

    @Test
    public void aPayableOrderIsStoredAndGoesToTheCheckout() {
        // Two packs of sku 3021 at 89.5 make 179.
        put(901, 302, 3021, 2);
        // A second default address is seeded, yet the confirmation still opens on 王医生's, as
        // asserted next.
        server.store.list("mallAddresses").add(JsonParser.parseString("{addressId: 702, doctorId: 1, patientId: 0, receiverName: '李护士',"
                + " receiverPhone: '13800000002', receiverProvince: '上海市', receiverCity: '市辖区', receiverDistrict: '徐汇区', address: '漕溪路8号', isDefault: '1'}"));
        checkOut("");
        String texts = app.texts();
        // 179 less 20 off 150 less the coupon held (10 off 100), with the test strips' postage of 8
        assertTrue(texts, texts.contains("王医生   13800000001 | 北京市   市辖区  朝阳区青山路1号"));
        assertTrue(texts, texts.contains("快递 ¥8") && texts.contains("合计：¥157") && texts.contains("省10元：满100减10"));

        app.click("layout_address");
        // Long-pressing 李护士 chooses that address and returns to the confirmation, which then shows
        // it.
        app.longPress("李护士");
        assertTrue(app.texts().contains("李护士   13800000002 | 上海市   市辖区  徐汇区漕溪路8号"));
        // the coupon given up
        app.click("layout_coupon");
        assertTrue(app.texts(), app.texts().contains("新人红包") && app.texts().contains("您已选中优惠券1张，共可抵用¥10"));
        app.click("新人红包");
        app.click("sale_complete");
        // Without the coupon the total is 157 + 10 = 167.
        assertTrue(app.texts().contains("合计：¥167"));
        app.type("tv_order_remark", "请开发票");
        app.click("tv_order_pay");

        JsonObject order = order();
        // A payable order is stored with status 10; the fully coupon-paid order below gets 20.
        assertEquals(10, order.get("status").getAsInt());
        assertEquals("167.00", order.get("totalAmount").getAsString());
        assertEquals("20.00", order.get("promotionAmount").getAsString());
        assertEquals("0.00", order.get("couponAmount").getAsString());
        assertEquals("8.00", order.get("freightAmount").getAsString());
        assertEquals("请开发票", order.get("note").getAsString());
        assertEquals("李护士", order.get("receiverName").getAsString());
        // Coupon 401 stays at useStatus 1, because it was given up before paying.
        assertEquals(1, server.store.find("doctorCoupons", "couponId", "401").get("useStatus").getAsInt());
        // Submitting empties the cart rows seeded by put.
        assertEquals(0, server.store.list("mallCart").size());
        assertEquals(OrderCheckStandActivity.class, app.current().getClass());
        assertEquals(order.get("orderId").getAsInt(), app.current().getIntent().getIntExtra("orderId", 0));
        // The checkout receives the new order's id and its total as a two-decimal string.
        assertEquals("167.00", app.current().getIntent().getStringExtra("price"));
    }

    @Test
    public void anOrderTheCouponPaysInFullGoesToMyOrders() {
        // Seeds a claimed, unused coupon 404 for doctor 1.
        server.store.list("doctorCoupons").add(JsonParser.parseString("{doctorId: 1, couponId: 404, useStatus: 1, getType: 2}"));
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("productId", "307").putExtra("type", "0"));
        app.click("good_buy");
        app.click("50支");
        app.click("format_shop_cart");
        // The coupon takes all of the price and postage is free, so the total is ¥0.
        assertTrue(app.texts(), app.texts().contains("包邮") && app.texts().contains("合计：¥0"));
        app.click("tv_order_pay");

        // A zero total skips the checkout and goes straight to MyOrderActivity.
        assertEquals("订单已提交，\n等待厂商配送~", toastView());
        assertEquals(MyOrderActivity.class, app.current().getClass());
        assertEquals(20, order().get("status").getAsInt());
        assertEquals("0.00", order().get("totalAmount").getAsString());
        assertEquals("5.00", order().get("couponAmount").getAsString());
        // Using the coupon moves it from useStatus 1 to 2.
        assertEquals(2, server.store.find("doctorCoupons", "couponId", "404").get("useStatus").getAsInt());
    }

    @Test
    public void aDemandIsSubmittedWithItsRemark() {
        // Three units of sku 3061 from the demand list, which checkOut opens with type "3".
        put(904, 306, 3061, 3);
        checkOut("3");
        assertTrue(app.texts().contains("需求备注"));
        app.type("edit_demand_remark", "下周前送到");
        app.click("提交预定");

        assertEquals("需求已提交，\n等待厂商配送~", toastView());
        assertEquals(DoctorDemandActivity.class, app.current().getClass());
        // A demand is stored as orderType 1, and its remark is stored as the order's note.
        assertEquals(1, order().get("orderType").getAsInt());
        assertEquals(10, order().get("status").getAsInt());
        assertEquals("下周前送到", order().get("note").getAsString());
        assertEquals(3, order().getAsJsonArray("mallOrderProductDtos").get(0).getAsJsonObject().get("productQuantity").getAsInt());
        assertEquals(0, server.store.list("mallCart").size());
    }

    @Test
    public void withoutAnAddressTheAppAsksForOne() {
        // Removes the seed's first address so the doctor has none left.
        server.store.list("mallAddresses").remove(0);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("productId", "301").putExtra("type", "0"));
        app.click("good_buy");
        app.click("标准款");
        app.click("format_shop_cart");
        assertTrue(app.texts().contains("请选择收货地址  >"));
        app.click("tv_order_pay");
        assertEquals("请填写收货地址", app.toast());
        // The refused submit leaves no new order behind.
        assertEquals(0, made());
    }

    @Test
    public void anOrderIsNotMadeBeforeItsPriceIsKnown() {
        put(901, 302, 3021, 2);
        // the promotions request fails, so neither the address nor the postage is loaded
        server.store.find("mallPromotions", "promotionId", "501").addProperty("startTime", "2026");
        checkOut("");
        app.click("layout_address");
        app.longPress("王医生");
        // The first tap comes before the postage has arrived and makes no order.
        app.click("tv_order_pay");
        assertEquals(0, made());
        // the postage has come meanwhile
        app.click("tv_order_pay");
        assertEquals(1, made());
        assertEquals(OrderCheckStandActivity.class, app.current().getClass());
    }

    /** The last toast of the app's own design shown (the next screen may toast after it). */
    private static String toastView() {
        // Walks every toast shown so far and keeps the text of the last one that has a custom
        // view; toasts without a view keep the earlier text, and the result is null if there is
        // none.
        String text = null;
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            text = t.getView() == null ? text : ((TextView) t.getView().findViewById(R.id.toast_message)).getText().toString();
        }
        return text;
    }
}
