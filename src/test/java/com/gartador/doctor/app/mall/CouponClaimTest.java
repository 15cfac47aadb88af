/*
 * Claims product 307's promotion coupon through the app and follows it to the goods search. The
 * claim is checked in the stub store's doctorCoupons entries, and the covered goods are checked in
 * the search list's text.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** A product's promotion coupon is claimed, then lists the goods it may be used on. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class CouponClaimTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    @Test
    public void aClaimedCouponListsTheGoodsItCovers() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("productId", "307").putExtra("type", "0"));
        assertTrue(app.texts().contains("领券 | 立减5"));
        app.click("layout_coupon");
        assertEquals(GoodsPromotionActivity.class, app.current().getClass());
        assertTrue(app.texts(), app.texts().contains("¥5 | 棉签体验券 | 无门槛，最多减5元 | 有效期2026-01-01-2099-12-31 | 立即领取"));

        app.click("立即领取");
        // Exactly one record exists for coupon 404 after the tap, so one claim makes one entry.
        List<JsonObject> mine = server.store.where("doctorCoupons", d -> d.get("couponId").getAsInt() == 404);
        assertEquals(1, mine.size());
        // A claimed but unused coupon holds useStatus 1; OrderConfirmTest shows it becoming 2 once
        // an order uses it.
        assertEquals(1, mine.get(0).get("useStatus").getAsInt());
        app.click("立即使用");
        assertEquals(GoodsSearchActivity.class, app.current().getClass());
        String texts = app.texts();
        // The search is labelled with the coupon's name in brackets and lists only covered goods,
        // so 医用口罩 stays out.
        assertTrue(texts, texts.contains("[棉签体验券]") && texts.contains("医用棉签"));
        assertFalse(texts, texts.contains("医用口罩"));
        // the page behind shows the coupon as taken
        app.back();
        // Reopening the promotion page loads it again, and its button now reads 立即使用 instead of
        // 立即领取.
        app.click("layout_coupon");
        assertTrue(app.texts().contains("立即使用"));
    }
}
