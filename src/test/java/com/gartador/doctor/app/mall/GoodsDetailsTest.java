/*
 * Walks product pages against a stub server. open launches the details page for a product id with
 * type "0"; the spec screen then picks a spec and quantity, and the result is checked in the
 * store's mallCart, in the confirmation's intent extras, or in a toast. toastView reads the toasts
 * drawn with the app's own layout.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.entity.CartItemBean;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** A product's page, its spec and quantity, then the cart or buying at once; goods no longer sold; the margin page. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class GoodsDetailsTest {
    /**
     * Assigned in setUp before each test, so the cart lookups read this run's data.
     */
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    /**
     * Type "0" is the plain product path; MallBrowseTest shows a medicine opened with type "3".
     */
    private void open(String productId) {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("productId", productId).putExtra("type", "0"));
    }

    @Test
    public void aChosenSpecAndQuantityGoToTheCartOrToTheOrder() {
        open("302");
        String texts = app.texts();
        assertTrue(texts, texts.contains("供货价 | ¥89.5 | 市场价 ¥99 | 已售300 | 血糖试纸 | 促销 | 满150元减20元"));

        // no spec chosen yet: the app's own reminder
        app.click("good_shop_cart");
        app.click("format_shop_cart");
        // Confirming with no spec keeps the spec screen open and shows the reminder toast.
        assertEquals("选择型号", toastView());
        assertEquals(MallFormatActivity.class, app.current().getClass());
        app.click("100片");
        app.click("tv_add_num");
        // One tap on tv_add_num raises the quantity to 2, so the 100片 spec's total reads ¥169.
        assertTrue(app.texts().contains("已选：100片 | ¥169"));
        app.click("format_shop_cart");
        assertEquals(GoodsDetailsActivity.class, app.current().getClass());
        assertEquals("添加成功\n在购物车中等亲~", toastView());
        // Only doctor 1's rows are counted, the signed-in doctor the cart rows belong to.
        List<JsonObject> cart = server.store.where("mallCart", i -> i.get("doctorId").getAsInt() == 1);
        assertEquals(1, cart.size());
        // Sku 3022 is the 100片 spec, stored with quantity 2.
        assertEquals(3022, cart.get(0).get("productSkuId").getAsInt());
        assertEquals(2, cart.get(0).get("quantity").getAsInt());
        // After adding, the details page shows the chosen spec's price and market price instead of
        // the product's defaults.
        assertTrue(app.texts().contains("¥169 | 市场价 ¥189"));

        // buying at once keeps the spec and quantity chosen
        app.click("good_buy");
        app.click("format_shop_cart");
        assertEquals(OrderConfirmActivity.class, app.current().getClass());
        @SuppressWarnings("unchecked")
        List<CartItemBean> items = (List<CartItemBean>) app.current().getIntent().getSerializableExtra("list");
        assertEquals(3022, items.get(0).getProductSkuId());
        assertEquals(2, items.get(0).getQuantity());
    }

    @Test
    public void goodsNoLongerSoldCloseWithTheAppsMessage() {
        open("308");
        // Product 308 is no longer sold, so opening it toasts the app's message.
        assertEquals("该商品已失效", app.toast());
        // No current activity remains, because the details page closed itself.
        assertEquals(null, app.current());
    }

    @Test
    public void theMarginPageShowsTheProductsMargin() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoodMarginActivity.class).putExtra("marginId", "601"));
        assertTrue(app.texts(), app.texts().contains("¥300.00 | 设备押金 | 押金在设备归还后原路退回。"));
    }

    /**
     * Reads the text of R.id.toast_message inside the latest toast's custom view. It fails if the
     * latest toast has no such view.
     */
    private static String toastView() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }
}
