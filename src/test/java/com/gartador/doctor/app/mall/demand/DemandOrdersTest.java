/*
 * UI tests of the doctor's demand list and demand detail screens against the stub server. The
 * first test moves through the state tabs from the launcher, cancelling a processed demand with a
 * reason, deleting a closed one and asking again for a completed one. The second opens detail
 * pages directly: it takes a product off sale before asking again, then cancels a pending demand.
 * Each step is checked both on screen and in the server's stored orders.
 */
package com.gartador.doctor.app.mall.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.mall.ShoppingCartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The doctor's demands by state; cancelling one, deleting it, and asking again for a completed one. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class DemandOrdersTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    @Test
    public void cancelDeleteAndAskAgain() {
        app.launcher();
        // Gives the launcher time to load before its tabs are tapped.
        app.wait(1500);
        app.click("我的");
        app.click("我的需求");
        app.click("已处理");
        app.wait(500);
        // Demand 822 is the only one under 已处理, so its cancel button is the one tapped next.
        assertTrue(app.texts(), app.texts().contains("维生素C片 | 国药准字H10000001 | 100片 | x3 | 取消需求"));
        app.click("取消需求");
        app.click("其他原因");
        app.click("确定取消");
        assertEquals("操作成功", app.toast());
        assertTrue(app.texts().contains("没有相关需求"));
        // The reason picked in the dialog is stored as the order's cancelDesc.
        assertEquals("其他原因", server.store.find("mallOrders", "orderId", "822").get("cancelDesc").getAsString());

        // the cancel waits for review; a closed demand can be deleted
        app.click("全部");
        app.wait(500);
        // The cancelled demand now shows 待审核, and only the closed one offers 删除需求.
        assertTrue(app.texts(), app.texts().contains("取消需求 | 待审核 | x3 | x10 | 再次需求 | 已关闭 | x2 | 删除需求"));
        app.click("删除需求");
        app.click("确定");
        assertTrue(app.texts().endsWith("待审核 | x3 | x10 | 再次需求"));
        // Deleting closed demand 824 removes it from the server, not just from the list.
        assertNull(server.store.find("mallOrders", "orderId", "824"));

        app.click("已完成");
        app.wait(500);
        app.click("再次需求");
        app.click("前往需求清单");
        assertTrue(app.current() instanceof ShoppingCartActivity);
        // Asking again puts the completed demand's drug into the demand list with its quantity of
        // 10.
        assertTrue(app.texts().startsWith("需求清单 | 管理 | 维生素C片 | 100片 | 国药准字H10000001 | 10"));
    }

    @Test
    public void aDrugOffSaleIsNotAskedForAgainAndAPendingDemandIsCancelledFromItsPage() {
        // Product 306 is marked off sale before the page loads, so the page sees it unavailable.
        server.store.find("mallProducts", "productId", "306").addProperty("onSale", 0);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), DemandDetailActivity.class).putExtra("orderId", 823));
        assertTrue(app.texts().contains("交易完成"));
        app.click("再次需求");
        assertEquals("该药品已失效,不支持再次申请！", app.toast());
        // The refusal leaves the cart empty.
        assertEquals(0, server.store.list("mallCart").size());

        app.launch(new Intent(RuntimeEnvironment.getApplication(), DemandDetailActivity.class).putExtra("orderId", 821));
        assertTrue(app.texts().contains("等待客服处理... | 王医生 | 13800000001 | 北京市市辖区朝阳区青山路1号"));
        app.click("取消需求");
        app.click("确定取消");
        // the demand's page closes on the cancel, back to the first one
        assertEquals(823, app.current().getIntent().getIntExtra("orderId", -1));
        // Status 0 is what the cancel stores for demand 821.
        assertEquals(0, server.store.find("mallOrders", "orderId", "821").get("status").getAsInt());
    }
}
