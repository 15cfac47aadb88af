/*
 * Goes from the home screen through the 我的 tab into the collection screen, then checks batch
 * cancelling against both the list on screen and the stub server's gardenCollections store. setUp
 * opens that screen before each test. collected() reads doctor 1's rows straight from the store,
 * so the assertions see what the server holds, apart from what the screen shows. One test cancels
 * two checked articles and confirms the survivor still opens. The other deletes a checked row on
 * the server behind the app's back and expects the whole cancel to be refused.
 */
package com.gartador.doctor.app.garden;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.collection.CollectionActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** The doctor's collected articles, newest first; several are cancelled at once. */
@RunWith(ServerRunner.class)
public class CollectionTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.click("我的");
        app.click("clinic_collection_layout");
        // Every test assumes it starts on the collection screen, so a click that landed elsewhere
        // fails here rather than later.
        assertEquals(CollectionActivity.class, app.current().getClass());
    }

    /**
     * Ids come in the store's order, not the screen's, which is why the second test expects 202,
     * 217 while the screen shows 217, 214, 202.
     */
    private List<Integer> collected() {
        return server.store.where("gardenCollections", c -> c.get("doctorId").getAsInt() == 1).stream()
                .map(c -> c.get("articleId").getAsInt()).collect(Collectors.toList());
    }

    @Test
    public void checkedArticlesAreCancelledTogether() {
        assertEquals(List.of(217, 214, 202), GardenBrowseTest.shown(app));
        app.click("collection_delete");
        // With nothing checked, delete is refused with a toast before any selection is made.
        assertEquals("请先选择内容", app.toast());
        // The #n suffix counts rows from 1: checking #1 and #3 picks 217 and 202, so only 214 is
        // left after the delete.
        app.click("health_science_check#1");
        app.click("health_science_check#3");
        app.click("collection_delete");
        assertEquals(List.of(214), collected());
        assertEquals(List.of(214), GardenBrowseTest.shown(app));
        // Clicking the remaining title proves the refreshed list's rows still open their article.
        app.click("高血压基层诊疗指南要点");
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
    }

    @Test
    public void aCollectionCancelledElsewhereStopsTheWholeCancel() {
        app.click("health_science_check#1");
        app.click("health_science_check#2");
        // Checked rows #1 and #2 are 217 and 214, and 214's row is removed from the store directly
        // while the screen still lists it.
        JsonObject gone = server.store.where("gardenCollections", c -> c.get("articleId").getAsInt() == 214).get(0);
        server.store.list("gardenCollections").remove(gone);
        app.click("collection_delete");
        // The server's refusal stops the whole batch: 217 and 202 stay in the store and the screen
        // keeps all three rows.
        assertEquals("收藏不存在", app.toast());
        assertEquals(List.of(202, 217), collected());
        assertEquals(List.of(217, 214, 202), GardenBrowseTest.shown(app));
    }
}
