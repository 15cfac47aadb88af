/*
 * Tests the coupon list screen. A newly logged-in doctor collects the red packet and finds its
 * coupons on the unused tab, the used and expired tabs each show their own coupon, and a list
 * longer than one server page loads the rest when scrolled to its end. The tall-screen qualifier
 * fits more rows on screen at once.
 */
package com.gartador.doctor.app.clinic.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.app.mall.GoodsSearchActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The coupons a doctor holds, by state; those the red packet collects are among them. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class MyCouponsTest {

    @Test
    public void theRedPacketsCouponsShowAsUnused() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver();
        // This test logs in through the login screen instead of signedIn, so the red packet screen
        // appears first.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        app.type("login_account_edit", "13800000002");
        app.type("login_password_edit", "123456");
        app.click("login_btn");
        assertTrue(app.current() instanceof RedPackageActivity);
        // Collecting the packet adds its coupons, which the unused tab then lists above the footer
        // that marks the end.
        app.click("red_package_layout");
        assertEquals("领取成功", app.toast());
        app.click("我的");
        app.click("优惠券");
        assertTrue(app.texts(), app.texts().endsWith("未使用 | 已使用 | 已过期 | ¥ | 10 | 满100元使用 | 新人红包 | 有效期2026.01.01-2099.12.31 | 立即使用 | 使用说明 | 12.5 | 满50元使用 | 春季红包 | 没有更多数据"));
        app.click("立即使用");
        assertTrue(app.current() instanceof GoodsSearchActivity);
        // Using a coupon opens the goods search with that coupon's id, 401, as a string extra.
        assertEquals("401", app.current().getIntent().getStringExtra("couponId"));
    }

    @Test
    public void usedAndExpiredCouponsHaveTheirTabs() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class));
        // The screen opens on the unused tab, so the used and expired coupons are not listed yet.
        assertTrue(app.texts().contains("新人红包") && !app.texts().contains("棉签立减") && !app.texts().contains("满50减5"));
        app.click("已使用");
        // The wait gives each tab's request time to answer before the texts are read.
        app.wait(500);
        assertTrue(app.texts(), app.texts().endsWith("¥ | 2 | 满10元使用 | 棉签立减 | 有效期2026.01.01-2026.11.30 | 使用说明 | 没有更多数据"));
        app.click("已过期");
        app.wait(500);
        assertTrue(app.texts(), app.texts().endsWith("¥ | 5 | 满50元使用 | 满50减5 | 有效期2025.01.01-2025.12.31 | 使用说明 | 没有更多数据"));
        // the note opens under the coupon
        app.click("使用说明");
        assertTrue(app.texts(), app.texts().endsWith("使用说明 | 全场满50元可用 | 没有更多数据"));
    }

    @Test
    public void moreThanAPageLoadsAtTheListsEnd() throws Exception {
        // 12 unused coupons, the server pages 10 at a time
        StubServer server = AppDriver.server();
        // The loop runs for 10 through 20, adding 11 coupons to the one already held; starting at
        // 10 keeps every day in the timestamp two digits long.
        for (int i = 10; i < 21; i++) {
            server.store.list("doctorCoupons").add(JsonParser.parseString(
                    "{doctorId: 1, couponId: 401, useStatus: 1, getType: 1, receiveTime: '2026-02-" + i + " 09:00:00'}"));
        }
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class));
        // Swiping the list to its end asks for the next page, which holds the remaining 2.
        app.swipe("rv");
        app.wait(500);
        assertEquals(12, ((CouponAdapter) ((RecyclerView) app.view("rv")).getAdapter()).getData().size());
    }
}
