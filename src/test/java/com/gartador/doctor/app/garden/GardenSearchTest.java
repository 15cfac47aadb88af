/*
 * Opens the garden's search screen, types keywords and submits them with enter, then checks the
 * results through GardenBrowseTest.shown and the history kept in SharedPreferences under
 * "garden_search_history". One test follows a keyword from results to an article and back in
 * through the history. The other checks a video result, the empty message and the confirmation
 * before clearing.
 */
package com.gartador.doctor.app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.util.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The garden's search (its title bar's 搜索), with the searches kept as a history. */
@RunWith(ServerRunner.class)
public class GardenSearchTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.click("园地");
        app.click("搜索");
        assertEquals(GardenSearchActivity.class, app.current().getClass());
    }

    /**
     * The search runs on the edit's enter action; typing alone does not submit it.
     */
    private void search(String keyword) {
        app.type("garden_search_edit", keyword);
        app.enter("garden_search_edit");
    }

    @Test
    public void searchOpensAResultAndTheKeywordIsKept() {
        // The history layout stays hidden while nothing has been searched.
        assertEquals(View.GONE, app.view("garden_search_history_layout").getVisibility());
        search("血压");
        assertEquals(List.of(201, 214), GardenBrowseTest.shown(app));
        app.click("高血压基层诊疗指南要点");
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
        assertEquals(214, ((ArticleInfo.ArticleBean) app.current().getIntent().getSerializableExtra("article")).getArticleId());
        app.back();
        // The stored history is checked only after cancel has closed the search screen.
        app.click("garden_search_cancel");
        assertEquals("血压", SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "garden_search_history", ""));

        app.click("搜索");
        // Reopening the search shows the history with the kept keyword after its heading and clear
        // button, and tapping it repeats the search.
        assertTrue(app.texts(), app.texts().endsWith("搜索历史 | 清除 | 血压"));
        app.click("血压");
        assertEquals(List.of(201, 214), GardenBrowseTest.shown(app));
    }

    @Test
    public void aVideoOpensItsScreenNoMatchSaysSoAndClearingAsksFirst() {
        search("检测");
        assertEquals(List.of(211, 212), GardenBrowseTest.shown(app));
        app.click("指尖血糖检测操作");
        assertEquals(ArticleVideoActivity.class, app.current().getClass());
        app.back();

        search("骨折");
        assertTrue(app.texts(), app.texts().contains("没找到相关资讯~"));

        // The field is emptied before the history's clear button is used, with 骨折 now in that
        // history.
        app.type("garden_search_edit", "");
        app.click("garden_search_history_clear");
        assertTrue(app.texts().contains("确定清除搜索历史吗？"));
        app.click("清除");
        // Confirming the dialog removes the keyword from the screen.
        assertTrue(!app.texts().contains("骨折"));
        app.click("garden_search_cancel");
        // The default "x" tells a stored empty string apart from a missing key, so the value must
        // be present and empty.
        assertEquals("", SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "garden_search_history", "x"));
    }
}
