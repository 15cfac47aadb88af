package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The cart totals the checked goods with their promotions and the best coupon; quantities and removals reach the server. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class ShoppingCartTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        put(901, 302, 3021, 2);
        put(902, 301, 3011, 1);
        put(903, 308, 3081, 1);
        put(904, 306, 3061, 3);
    }

    /** A line of the doctor's cart on the server. */
    private void put(int id, int product, int sku, int quantity) {
        server.store.list("mallCart").add(JsonParser.parseString(String.format(
                "{cartItemId: %d, doctorId: 1, productId: %d, productSkuId: %d, quantity: %d}", id, product, sku, quantity)));
    }

    private int quantity(int id) {
        return server.store.find("mallCart", "cartItemId", String.valueOf(id)).get("quantity").getAsInt();
    }

    @Test
    public void checkedGoodsAreTotalledWithTheirDiscounts() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class).putExtra("type", ""));
        String texts = app.texts();
        // the drug waits in the demand list; the goods off sale are listed apart
        assertTrue(texts, texts.contains("电子血压计 | 标准款 | ¥199 | 1 | + | 血糖试纸 | 50片 | ¥89.5 | 2 | 失效商品 | 失效宝贝1件 | 移除 | 失效 | 旧款血压计"));
        assertFalse(texts.contains("维生素C片"));
        app.click("cart_pay");
        assertEquals("请选择商品", app.toast());

        // all: 378 less the test strips' 20 off 150, less the best coupon held (10 off 100)
        app.click("cart_all_check_layout");
        assertTrue(app.texts(), app.texts().contains("共减 ¥30 | 查看促销 | 全选 | 合计:¥348 | 结算(2)"));
        app.click("cart_show_promotion");
        assertTrue(app.texts().contains("商品总额：¥378.00 | 试纸满减：-¥20.00 | 优惠券：-¥10.00 | 共减：¥30.00 | 合计：¥348.00"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        app.click("tv_add_num#2");
        app.wait(400);
        assertEquals(3, quantity(901));
        assertTrue(app.texts().contains("合计:¥437.5"));
        // more than the stock: the server's refusal is shown
        server.store.find("mallProducts", "productId", "301").getAsJsonArray("skus").get(0).getAsJsonObject().addProperty("stock", 1);
        app.click("tv_add_num#1");
        app.wait(400);
        assertEquals("库存不足", app.toast());
        assertEquals(1, quantity(902));

        // the goods off sale cleared, then the checked blood pressure meter deleted
        app.click("cart_lose_remove");
        app.click("submit");
        assertNull(server.store.find("mallCart", "cartItemId", "903"));
        app.click("cart_check_layout#2");
        app.click("管理");
        app.click("删除");
        assertTrue(app.texts(), app.texts().contains("确定将这1个宝贝删除吗？"));
        app.click("submit");
        assertNull(server.store.find("mallCart", "cartItemId", "902"));
        assertEquals(3, quantity(901));
        assertTrue(app.texts(), app.texts().contains("血糖试纸") && !app.texts().contains("电子血压计"));
    }
}
