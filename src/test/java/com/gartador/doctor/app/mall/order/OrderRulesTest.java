/*
 * Drives the order screens against the stub server and checks the order rules: paying and
 * cancelling a pending order, buying a to-ship order again, residents' orders with their cashback,
 * and editing an order's address. Each test starts signed in. It opens MyOrderActivity on one tab
 * through orders() and acts only through AppDriver clicks and typing. It then reads the outcome
 * back from the server's store collections: mallOrders, mallProducts, doctorCoupons and mallCart.
 * The store is shared by the app and the assertions, so tests also change it directly, as stock or
 * onSale, to steer what the app meets next.
 */
package com.gartador.doctor.app.mall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.mall.OrderCheckStandActivity;
import com.gartador.doctor.app.mall.ShoppingCartActivity;
import com.gartador.doctor.entity.OrderDetailInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The orders' rules: what each state offers, buying again, what a cancel gives back, residents' orders, an order's address. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderRulesTest {
    /**
     * Set in setUp; sku() and the assertions read and change its store.
     */
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    /**
     * Opens the order list with the given userType extra and switches to the tab labelled tab. It
     * then waits 500 ms so that the tab's list has time to load before the caller clicks inside
     * it.
     */
    private void orders(int userType, String tab) {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("userType", userType));
        app.click(tab);
        app.wait(500);
    }

    /**
     * Returns the first SKU of the product with that productId, as held in the store; the
     * buy-again test lowers its stock through it.
     */
    private JsonObject sku(String productId) {
        return server.store.find("mallProducts", "productId", productId).getAsJsonArray("skus").get(0).getAsJsonObject();
    }

    @Test
    public void payingOpensTheCheckoutAndCancellingGivesBackTheStockAndTheCoupon() {
        // Seeds coupon 404 as used (useStatus 2) on order 801, so the cancel below can be seen
        // giving it back.
        server.store.list("doctorCoupons").add(JsonParser.parseString("{doctorId: 1, couponId: 404, useStatus: 2, getType: 2, orderId: 801}"));
        orders(0, "待付款");
        app.click("付款");
        assertTrue(app.current() instanceof OrderCheckStandActivity);
        // The checkout gets the order's amount as a two-decimal string extra.
        assertEquals("167.00", app.current().getIntent().getStringExtra("price"));

        // A second driver opens the list again, with no userType extra, and the cancel is done
        // there.
        AppDriver again = new AppDriver();
        again.launch(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
        again.click("取消订单");
        again.click("确定取消");
        // Confirming the cancel stores the default reason on order 801. It also puts the order's
        // quantity back on product 302's first SKU, which ends at a stock of 202, and returns
        // coupon 404 to useStatus 1.
        assertEquals("我不想要了", server.store.find("mallOrders", "orderId", "801").get("cancelDesc").getAsString());
        assertEquals(202, sku("302").get("stock").getAsInt());
        assertEquals(1, server.store.find("doctorCoupons", "couponId", "404").get("useStatus").getAsInt());
    }

    @Test
    public void buyingAgainFillsTheCartWhileTheGoodsAreOnSaleAndInStock() {
        orders(0, "待发货");
        app.click("再次购买");
        app.click("去购物车");
        assertTrue(app.current() instanceof ShoppingCartActivity);
        assertTrue(app.texts(), app.texts().contains("体温计 | 电子款 | ¥15 | 1") && app.texts().contains("医用口罩 | 50只 | ¥25"));
        app.back();
        // the same again would take more masks than are left
        sku("303").addProperty("stock", 1);
        // With the stock now 1, the same order would need more masks than are left, so the app is
        // refused with a per-item message.
        app.click("再次购买");
        assertEquals("医用口罩库存不足", app.toast());
        // goods gone off sale are refused by the app itself, on the order's page
        server.store.find("mallProducts", "productId", "304").addProperty("onSale", 0);
        // Opens the order's page, where the off-sale check is made by the app.
        app.click("医用口罩");
        app.click("再次购买");
        assertEquals("订单中的部分商品已失效，请单独购买！", app.toast());
        // The cart still holds only the two lines from the first buy-again; neither refused try
        // added anything.
        assertEquals(2, server.store.list("mallCart").size());
    }

    @Test
    public void residentsOrdersShowTheCashbackAndACompletedOneStaysClosed() {
        // userType 2 lists residents' orders; the 全部 tab shows every state.
        orders(2, "全部");
        String texts = app.texts();
        assertTrue(texts, texts.startsWith("居民订单 | [订单号/代买/自购] | 全部 | 待付款 | 待发货 | 待收货 | 商家处理中 | 血糖试纸 | ¥97.5 | 50片 | x1 | 预计返现: ¥8.95"
                + " | 交易成功 | 电子血压计 | ¥209 | 标准款 | 返现金额: ¥19.9 | 收货人：张三 13900000101"));
        // The completed residents' order offers no buy-again.
        assertFalse(texts.contains("再次购买"));
        app.click("电子血压计");
        // A completed order stays closed: clicking it leaves the list in place, while the pending
        // one opens its detail page.
        assertTrue(app.current() instanceof MyOrderActivity);
        app.click("血糖试纸");
        assertTrue(app.current() instanceof MyOrderDetailActivity);
        // The detail page shows the order's own receiver and the address joined from province,
        // city, district and detail.
        assertTrue(app.texts().contains("商家处理中 | 李四 | 13900000102 | 北京市市辖区朝阳区青山路5号"));
    }

    @Test
    public void anOrdersAddressChangesUntilItShips() {
        // Builds the OrderDetailInfo through Gson from a JsonObject; the edit screen takes it as
        // the orderInfo extra.
        JsonObject info = new JsonObject();
        info.addProperty("orderId", "802");
        info.addProperty("receiverName", "王医生");
        info.addProperty("receiverMobile", "13800000001");
        info.addProperty("receiverProvince", "北京市");
        info.addProperty("receiverCity", "市辖区");
        info.addProperty("receiverDistrict", "朝阳区");
        info.addProperty("addressDetails", "青山路1号");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), OrderAddressEditActivity.class)
                .putExtra("orderInfo", new Gson().fromJson(info, OrderDetailInfo.class));
        app.launch(edit);
        app.type("edit_name", "李护士");
        app.type("tv_detail_address", "青山路9号");
        app.click("btn_finish");
        assertEquals("修改成功", app.toast());
        JsonObject order = server.store.find("mallOrders", "orderId", "802");
        assertEquals("李护士", order.get("receiverName").getAsString());
        // The server joins district and detail into receiverDetailAddress: 朝阳区 + 青山路9号 gives
        // 朝阳区青山路9号.
        assertEquals("朝阳区青山路9号", order.get("receiverDetailAddress").getAsString());

        // The same intent is reused for order 803, which has shipped, so the server refuses the
        // change.
        info.addProperty("orderId", "803");
        app.launch(edit.putExtra("orderInfo", new Gson().fromJson(info, OrderDetailInfo.class)));
        app.click("btn_finish");
        assertEquals("订单已发货，不能修改收货地址", app.toast());
    }
}
