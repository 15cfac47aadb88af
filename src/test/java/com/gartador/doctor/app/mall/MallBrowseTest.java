package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mall's tabs are the server's categories after the featured one; each lists its goods on sale. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class MallBrowseTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
    }

    @Test
    public void eachTabListsItsGoodsAndAGoodsOpensItsPage() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MallActivity.class));
        String texts = app.texts();
        assertTrue(texts, texts.startsWith("采购商城 | 热门推荐 | 医疗器械 | 防护用品 | 药品"));
        // featured: the hot goods, best sellers first; the one whose price is hidden says so
        assertTrue(texts, texts.endsWith("医用口罩 | ¥25 | ¥30 | 50片装 | 血糖试纸 | ¥89.5 | ¥99 | 家用上臂式 | 电子血压计 | ¥199 | ¥259"
                + " | 体温计 | 无法查看价格"));
        assertFalse(texts.contains("医用棉签"));

        app.click("医疗器械");
        turnPage();
        texts = app.texts();
        // the device's price shows with its margin (1200 + 300); goods off sale are not listed
        assertTrue(texts, texts.contains("动态血压监测仪 | ¥1500 | ¥1800") && texts.contains("电子血压计"));
        assertFalse(texts, texts.contains("旧款血压计") || texts.contains("医用口罩"));

        app.click("药品");
        turnPage();
        assertTrue(app.texts().contains("维生素C片 | 国药准字H10000001"));
        app.click("维生素C片");
        assertEquals(GoodsDetailsActivity.class, app.current().getClass());
        assertEquals("306", app.current().getIntent().getStringExtra("productId"));
        assertEquals("3", app.current().getIntent().getStringExtra("type"));

        // opened again on top with a coupon, it lists the goods the coupon covers
        app.back();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MallActivity.class).putExtra("couponId", "402").putExtra("applicableProductType", 1));
        texts = app.texts();
        assertTrue(texts, texts.contains("电子血压计") && !texts.contains("医用口罩"));
    }

    /** The pager's page-turn animation played to its end (a frame drawn after it ran its time). */
    private void turnPage() {
        app.wait(1000);
        app.view("goods_pager").computeScroll();
        app.settle();
    }
}
