/*
 * UI tests that buy service packages from the package page through the receiver picker to
 * MallOrderActivity, then check the order the stub server stores and the payment result. open
 * launches the package page as the goods list would, and pick searches the receiver list and
 * confirms a resident. The tests then pay: WeChat, the default channel, fails for lack of a
 * client, while Alipay succeeds when the preset result is "9000". Whether the package includes a
 * device decides if an address is shown and required before an order is created.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A service package (with a device or not) bought for a resident: the order on the server, then its payment. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class ServicePackageOrderTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        // Clears any Alipay result preset by an earlier test, so Alipay pays only where a test
        // sets "9000".
        PayTask.setNextResultForTest(null);
    }

    /** The package's page as the mall's goods list opens it. */
    private void open(String productId) {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ServicePackageDetailActivity.class)
                .putExtra("type", "5").putExtra("productId", productId));
    }

    /** The resident found by name in the receiver list, and confirmed. */
    private void pick(String resident) {
        // Gives the receiver list time to load before the search box is typed into.
        app.wait(500);
        app.type("search_edit", resident);
        app.click(resident + "#2");
        app.click("是");
        // Confirming the resident lands on the order page that each test pays from.
        assertEquals(MallOrderActivity.class, app.current().getClass());
    }

    @Test
    public void aPackageWithADeviceIsOrderedForAResidentAndPaid() {
        open("312");
        assertTrue(app.texts(), app.texts().contains("居家测压服务包 | ¥299 | 原价: ¥359 | 服务期限： | 6个月 | 适用人群： | 高血压居民"));
        app.click("tv_buy");
        pick("张三");
        String texts = app.texts();
        // the resident's address; the package's price with the freight of its rule; its rebates
        assertTrue(texts, texts.contains("张三   13900000101 | 北京市   市辖区  朝阳区幸福里3号楼"));
        // Package price 299 plus the freight of 10 gives the total of 309.0; the rebate tiers are
        // listed as text only.
        assertTrue(texts, texts.contains("+¥10.00") && texts.contains("满2台每台返20元 | 满5台每台返30元") && texts.contains("合计： | ¥309.0"));
        app.click("layout_order_remark");
        app.type("edit_tip", "工作日送达");
        app.click("完成");
        app.click("支付宝");
        PayTask.setNextResultForTest("9000");
        app.click("tv_pay");
        app.waitUntil(() -> app.current() instanceof WebViewActivity);

        JsonObject order = server.store.where("mallOrders", o -> o.get("orderId").getAsInt() > 1000).get(0);
        // The order is stored against resident 张三's patient id 101, not against the doctor.
        assertEquals(2, order.get("userType").getAsInt());
        assertEquals("101", order.get("patientId").getAsString());
        // Amounts reach the server as strings with two decimals.
        assertEquals("309.00", order.get("totalAmount").getAsString());
        assertEquals("10.00", order.get("freightAmount").getAsString());
        assertEquals("工作日送达", order.get("note").getAsString());
        assertEquals("张三", order.get("receiverName").getAsString());
        assertEquals("居家测压服务包", order.getAsJsonArray("mallOrderProductDtos").get(0).getAsJsonObject().get("productName").getAsString());
        assertEquals(WebViewActivity.class, app.current().getClass());
        // The success page receives the total with one decimal, as the order page showed it, not
        // in the server's two-decimal form.
        assertEquals("¥309.0", app.current().getIntent().getStringExtra("truePay"));
    }

    @Test
    public void servicesAloneGoByNoPostAndNotToTheDoctor() {
        open("311");
        app.click("tv_buy");
        app.click("王医生");
        // The doctor's own entry in the receiver list is refused with a dialog instead of being
        // picked.
        assertTrue(app.texts(), app.texts().contains("不能选择自己为收货人"));
        app.click("知道了");
        pick("李四");
        // Package 311 has no device, so the address row is hidden and no address is asked for.
        assertEquals(View.GONE, app.view("layout_address").getVisibility());
        app.click("tv_pay");

        // The order is already on the server when WeChat turns out missing, so it stays unpaid at
        // status 10 with the total of 120.00.
        assertEquals("您还未安装微信客户端！", app.toast());
        JsonObject order = server.store.where("mallOrders", o -> o.get("orderId").getAsInt() > 1000).get(0);
        assertEquals("102", order.get("patientId").getAsString());
        assertEquals("120.00", order.get("totalAmount").getAsString());
        assertEquals(10, order.get("status").getAsInt());
    }

    @Test
    public void aDeviceNeedsTheResidentsAddress() {
        open("312");
        app.click("tv_buy");
        pick("李四");
        assertTrue(app.texts().contains("请添加收货地址  >"));
        app.click("tv_pay");
        assertEquals("请添加收货地址", app.toast());
        // With no address the pay tap stops at the toast, and no order reaches the server.
        assertEquals(0, server.store.where("mallOrders", o -> o.get("orderId").getAsInt() > 1000).size());

        // an address added from here is the resident's, and is picked for the order
        app.click("layout_address");
        app.click("layout_add_address");
        app.type("edit_name", "李四");
        app.type("edit_tel", "13900000102");
        app.type("tv_detail_address", "幸福里5号楼");
        app.click("tv_show_province");
        app.click("广东省");
        app.click("深圳市");
        app.click("南山区");
        app.click("确定");
        app.click("保存");
        // The new address is saved under 李四's patient id 102, not the doctor's.
        assertEquals(102, server.store.find("mallAddresses", "address", "幸福里5号楼").get("patientId").getAsInt());
        // A long press on the address picks it and returns to the order page.
        app.longPress("李四");
        assertEquals(MallOrderActivity.class, app.current().getClass());
        // paying again after WeChat turned out missing pays the same order
        app.click("tv_pay");
        app.click("tv_pay");
        assertEquals("您还未安装微信客户端！", app.toast());
        // After two taps only one order exists: the second tap reuses the order the first one
        // created.
        assertEquals(1, server.store.where("mallOrders", o -> o.get("orderId").getAsInt() > 1000).size());
    }
}
