/*
 * Two UI tests on the mall order list and order detail screens, each starting its own stub server
 * and session inside the test body. The first walks 我的 → 我的订单: it cancels unpaid order 801 with a
 * reason, deletes it, and confirms receipt of shipped order 803, checking each change in the
 * server's store. The second opens overdue order 801 directly and checks that no countdown text
 * appears.
 */
package com.gartador.doctor.app.mall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** From 我的 → 我的订单 the doctor cancels an unpaid order with a reason, deletes it, and confirms a shipped one's receipt. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class MyOrdersTest {

    @Test
    public void cancelDeleteAndConfirmReceipt() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("我的订单");
        app.click("待付款");
        app.wait(500);
        app.click("血糖试纸");
        assertTrue(app.current() instanceof MyOrderDetailActivity);
        String texts = app.texts();
        // Goods 179 plus freight 8.00 less the 20 promotion gives the order total of 167.00.
        assertTrue(texts, texts.contains("等待买家付款") && texts.contains("商品金额 | ¥179 | 运费 | ¥8.00 | 活动优惠 | -¥20 | 订单总额 | ¥167.00"));
        app.click("取消订单");
        app.click("卖家缺货");
        app.click("确定取消");
        assertEquals("操作成功", app.toast());
        assertTrue(app.current() instanceof MyOrderActivity);
        assertTrue(app.texts().contains("没有相关订单"));
        // The cancel reason picked in the dialog is stored as cancelDesc.
        assertEquals("卖家缺货", server.store.find("mallOrders", "orderId", "801").get("cancelDesc").getAsString());

        app.click("全部");
        app.wait(500);
        assertTrue(app.texts().startsWith("我的订单 | [订单号/代买/自购] | 全部 | 待付款 | 待发货 | 待收货 | 交易取消 | 血糖试纸"));
        app.click("删除订单");
        app.click("确定");
        // Deleting the cancelled order removes it from the server.
        assertNull(server.store.find("mallOrders", "orderId", "801"));
        assertTrue(app.texts().contains("商家处理中 | 医用口罩"));

        app.click("待收货");
        app.wait(500);
        app.click("确认收货");
        app.click("确定");
        assertEquals("收货成功", app.toast());
        assertTrue(app.texts().contains("没有相关订单"));
        // Status 50 is what confirming receipt stores for order 803.
        assertEquals(50, server.store.find("mallOrders", "orderId", "803").get("status").getAsInt());
    }

    @Test
    public void anOverdueUnpaidOrderRunsNoCountdown() throws Exception {
        // Called only to start the stub server; the returned instance is not needed here.
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        // 801 was made days ago, past its 30 minutes to pay
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("orderId", 801));
        assertTrue(app.texts().contains("等待买家付款"));
        // Three seconds is long enough for several ticks if a countdown were running.
        app.wait(3000);
        // no timer ticks (main: "-10341 分 04 秒", then reloads at 0:00 again and again)
        String sub = ((TextView) app.current().findViewById(R.id.tvSubStatus)).getText().toString();
        // The text itself is the failure message, so any countdown string that appears is printed.
        assertEquals(sub, "", sub);
    }
}
