/*
 * Checks the mall's goods search through the app. openSearch finds the title bar's image action by
 * walking its views and taps it; the test then searches, opens a result, and leaves through the
 * search's back button so the keyword is written to the shared preferences. Reopening the search
 * then offers the keyword as a tap.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.util.SharedPrefsUtils;

import aio.yftx.library.view.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mall's search finds the goods on sale by name and offers the keyword again next time. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class MallSearchTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
    }

    @Test
    public void aKeywordFindsGoodsAndStaysInTheHistory() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MallActivity.class));
        openSearch();
        assertEquals(MallSearchActivity.class, app.current().getClass());
        // Pressing enter on the search field runs the search.
        app.type("garden_search_edit", "血压");
        app.enter("garden_search_edit");
        String texts = app.texts();
        assertTrue(texts, texts.contains("电子血压计") && texts.contains("动态血压监测仪"));
        // Off-sale goods and names without the keyword are left out.
        assertFalse(texts, texts.contains("旧款血压计") || texts.contains("血糖试纸"));
        app.click("电子血压计");
        assertEquals(GoodsDetailsActivity.class, app.current().getClass());
        assertEquals("301", app.current().getIntent().getStringExtra("productId"));
        app.back();
        app.click("garden_search_back");
        // The keyword is stored under the good_search_history preference by the time the screen is
        // left through its back button.
        assertEquals("血压", SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "good_search_history", ""));

        openSearch();
        // The stored keyword appears on the reopened search, and tapping it repeats the search.
        app.click("血压");
        assertTrue(app.texts().contains("电子血压计"));
    }

    /** The magnifier among the title bar's actions. */
    private void openSearch() {
        // Relies on the title bar holding a view tagged TitleBar.ImageAction; settle lets the
        // search screen come up before the caller checks it.
        ViewGroup bar = (ViewGroup) app.view("title_bar");
        View icon = find(bar);
        icon.performClick();
        app.settle();
    }

    /**
     * Searches depth first, children in index order, and returns the first view tagged as a
     * TitleBar.ImageAction, or null when the subtree has none.
     */
    private static View find(View v) {
        if (v.getTag() instanceof TitleBar.ImageAction) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a leaf view without the tag and for a group where no child matched.
        return null;
    }
}
