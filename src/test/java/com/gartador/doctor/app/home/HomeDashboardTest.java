/*
 * Runs on an h2000dp screen so every dashboard card is laid out and its texts can be read. Each
 * test changes the stub server's store (articles, banners, products, reports, adverts or coupons),
 * then launches or reloads home to check what it shows and which screen each item opens. The
 * dashboard reloads from a pull gesture, from the "com.home.refresh.remind" broadcast, or on a
 * fresh launch. The advert test also checks that the launch screen uses the advert that home
 * cached through DataCache. pull() builds the touches of a downward drag.
 */
package com.gartador.doctor.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.RedPackageActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.home.report.HealthReportActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.entity.AdvertEntity;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.util.DataCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** H1 (on a tall screen, so the whole dashboard shows): the home dashboard shows what the server holds for the doctor, and each item opens its screen. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeDashboardTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    private void openHome() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void dashboardShowsTheServersItemsAndOpensThem() {
        openHome();
        String texts = app.texts();
        // the institute's recommendation, the four best-selling hot goods, the recommended articles, the report
        for (String shown : new String[]{"糖尿病患者的饮食建议", "控制总热量，少食多餐，主食粗细搭配。", "医用口罩", "血糖试纸",
                "电子血压计", "体温计", "¥89.5", "¥199", "无法查看价格", "春季高血压患者的日常管理", "1k人赞同", "张三", "男", "65岁"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // Items the starting data leaves off the dashboard must not show; the next test makes one
        // of them appear by changing the store.
        assertTrue(!texts.contains("家庭药箱") && !texts.contains("老年人跌倒的预防"));

        // The layout is clicked directly and settle runs the activity start.
        app.view("recommendLayout").performClick();
        app.settle();
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
        ArticleInfo.ArticleBean article = (ArticleInfo.ArticleBean) app.current().getIntent().getSerializableExtra("article");
        assertEquals(202, article.getArticleId());
        // Opening from the recommendation passes isShow as true.
        assertTrue(app.current().getIntent().getBooleanExtra("isShow", false));
        app.back();

        app.click("血糖试纸");
        assertEquals(GoodsDetailsActivity.class, app.current().getClass());
        // The product id travels as a string extra.
        assertEquals("302", app.current().getIntent().getStringExtra("productId"));
        app.back();

        app.click("张三");
        assertEquals(HealthReportActivity.class, app.current().getClass());
        assertEquals("5001", app.current().getIntent().getStringExtra("reportId"));
        app.back();

        // the banners in their order: the article banner opens the article with its address
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((android.view.ViewGroup) app.view("xBanner")).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page is the article banner, and its full address goes along as the bannerUrl
        // extra.
        pager.getChildAt(0).performClick();
        app.settle();
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
        assertEquals("https://portal.example/yftx/page/article/detail.html?id=201", app.current().getIntent().getStringExtra("bannerUrl"));
    }

    @Test
    public void pullAndTheRemindBroadcastReloadTheDashboard() {
        openHome();
        // Three store edits: article 203 becomes recommended, banner 4 gets status 1 and product
        // 304 stops being a hot sale; none shows before a reload.
        JsonObject article = server.store.find("gardenArticles", "articleId", "203");
        article.addProperty("windowRecommend", 1);
        server.store.find("homeBanners", "bannerId", "4").addProperty("status", 1);
        server.store.find("mallProducts", "productId", "304").addProperty("hotSale", 0);
        assertTrue(!app.texts().contains("老年人跌倒的预防"));

        pull(app.view("home_ptr"));
        String texts = app.texts();
        // After the pull, the newly recommended article appears and 体温计 is no longer among the hot
        // goods.
        assertTrue(texts, texts.contains("老年人跌倒的预防") && !texts.contains("体温计"));
        // three hot goods are not an even grid: the card hides
        assertEquals(View.GONE, app.view("hotSaleView").getVisibility());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((android.view.ViewGroup) app.view("xBanner")).getChildAt(0);
        // The banner switched on makes a fourth page.
        assertEquals(4, pager.getAdapter().getCount());

        // a newer report of 李四: the carousel's first card after the reload
        server.store.list("reports").add(JsonParser.parseString("{reportId: '5013', patientId: 102, status: 0, remind: 1,"
                + " checks: [{checkKindCode: '0', checkTime: '2026-12-16 09:00:00', source: '1', items: {sbp: '120', dbp: '80'}}]}"));
        // The broadcast reloads the dashboard, and settle lets that reload finish.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.home.refresh.remind"));
        app.settle();
        // The first card of the report carousel must now be the newer report's patient.
        android.support.v7.widget.RecyclerView cards = app.view("hotTaskView").findViewById(R.id.recyclerView);
        assertEquals("李四", ((android.widget.TextView) cards.getChildAt(0).findViewById(R.id.reportName)).getText().toString());
    }

    @Test
    public void withNoHotGoodsNorArticlesTheEmptyViewShows() {
        // Clearing every hot-sale and recommend flag leaves both cards with nothing to show.
        for (com.google.gson.JsonElement p : server.store.list("mallProducts")) {
            p.getAsJsonObject().addProperty("hotSale", 0);
        }
        for (com.google.gson.JsonElement a : server.store.list("gardenArticles")) {
            a.getAsJsonObject().addProperty("windowRecommend", 0);
        }
        openHome();
        assertEquals(View.VISIBLE, app.view("emptyView").getVisibility());
        assertEquals(View.GONE, app.view("hotReadView").getVisibility());
    }

    @Test
    public void theLaunchAdvertIsCachedForTheNextStart() {
        openHome();
        // Home stores the running advert under the key "advertising".
        AdvertEntity advert = (AdvertEntity) DataCache.get(RuntimeEnvironment.getApplication()).getObject("advertising");
        assertEquals("https://portal.example/yftx/page/doctorClient/spring.html", advert.getBannerUrl());
        assertEquals(1, advert.getPushType());

        // A second driver starts the app through its launcher, as on the next start; the launch
        // screen shows a skip text, and tapping the image opens WebViewActivity with the cached
        // address.
        AppDriver next = new AppDriver();
        next.launcher();
        assertTrue(next.texts().contains("跳过"));
        next.view("imageTop").performClick();
        next.settle();
        assertEquals(WebViewActivity.class, next.current().getClass());
        assertEquals(advert.getBannerUrl(), next.current().getIntent().getStringExtra("url"));

        // no advert running any more: the cache is cleared
        server.store.find("homeAdverts", "advertId", "1").addProperty("status", 0);
        new AppDriver().launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertNull(DataCache.get(RuntimeEnvironment.getApplication()).getObject("advertising"));
    }

    @Test
    public void unclaimedRedPacketCouponsAreOfferedOnceAndClaimed() {
        // Adds a coupon the doctor does not hold yet, whose validity span covers the present.
        server.store.list("mallCoupons").add(JsonParser.parseString("{couponId: 403, getType: 1, type: 1, name: '春季红包',"
                + " offerAmount: 12.5, minPoint: 50, startTime: '2026-01-01 00:00:00', endTime: '2099-12-31 23:59:59'}"));
        openHome();
        // On launch, home opens the red-packet screen at once, showing the coupon's amount.
        assertEquals(RedPackageActivity.class, app.current().getClass());
        assertTrue(app.texts().contains("12.5"));
        app.click("red_package_layout");
        assertEquals("领取成功", app.toast());
        assertEquals(MainActivity.class, app.current().getClass());
        // Claiming creates exactly one doctorCoupons row for coupon 403.
        assertEquals(1, server.store.where("doctorCoupons", d -> d.get("couponId").getAsInt() == 403).size());

        AppDriver again = new AppDriver();
        again.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // With the coupon already held, a fresh launch stays on home.
        assertEquals(MainActivity.class, again.current().getClass());
        // an offer already taken (say, on another phone) is refused with the server's message
        Intent stale = new Intent(RuntimeEnvironment.getApplication(), RedPackageActivity.class)
                .putExtra("couponIds", "403").putExtra("offerAmount", "12.5");
        again.launch(stale);
        again.click("red_package_layout");
        assertEquals("优惠券已领取", again.toast());
        // The refusal shows the server's message and the screen stays open.
        assertEquals(RedPackageActivity.class, again.current().getClass());
    }

    /** A finger pulling the page down from its top. */
    private void pull(View v) {
        // All four events share one down time and come 50 ms apart.
        long t = android.os.SystemClock.uptimeMillis();
        // y runs 50, 100, 400, 400: moves of 50 px and then 300 px down, then the finger lifts
        // where it stopped, always at x 100.
        int[] ys = {50, 100, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
        app.settle();
    }
}
