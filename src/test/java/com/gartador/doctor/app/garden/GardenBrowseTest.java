/*
 * Opens the 园地 tab and checks the label tabs, the video and label filter, the drill-down of the
 * medication guide and paging, reading article ids from the visible list's adapter. list and shown
 * are static so the other tests in this package can read whatever list a screen shows. After a tab
 * switch the tests wait before reading, so that the page's data is in place.
 */
package com.gartador.doctor.app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.entity.ArticleInfo;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The garden's labels and article feeds, the video/picture and label filter, the medication guide. */
@RunWith(ServerRunner.class)
public class GardenBrowseTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.click("园地");
    }

    /** The list on screen (that of the page shown), if any. */
    static RecyclerView list(View root) {
        // A RecyclerView counts only if it is shown and has a visible rectangle, so lists on
        // ViewPager pages that are off screen are skipped.
        if (root instanceof RecyclerView && root.isShown() && root.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (RecyclerView) root;
        }
        // The search is depth-first in child order and the first visible list wins; with none it
        // returns null, and shown then fails on that null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The ids of the articles in the list on screen. */
    static List<Integer> shown(AppDriver app) {
        List<Integer> ids = new ArrayList<>();
        RecyclerView list = list(app.current().getWindow().getDecorView());
        // Reads the adapter's data rather than the laid-out rows, so items not yet bound still
        // count; the adapter must be a BaseQuickAdapter holding ArticleBean items or the casts
        // fail.
        for (Object item : ((aio.yftx.library.adapter.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            ids.add(((ArticleInfo.ArticleBean) item).getArticleId());
        }
        return ids;
    }

    private List<Integer> shown() {
        return shown(app);
    }

    @Test
    public void labelsOpenOnTheSecondAndTheFilterNarrowsItsVideos() {
        String texts = app.texts();
        // The seven label names must appear as consecutive texts in this order.
        assertTrue(texts, texts.contains("健康科普 | 医学园地 | 行业资讯 | 政策法规 | POCT操作 | 临床指南 | 用药指导"));
        // The feed shown on opening is that of the second label.
        assertEquals(List.of(211, 212, 213), shown());

        // videos only, of two of the third-level labels
        app.click("筛选  >");
        app.click("science_mode_video_control");
        app.click("血糖检测");
        app.click("尿液分析");
        app.click("完成");
        // Video mode plus two third-level labels keeps 211 and 213; 212 drops out.
        assertEquals(List.of(211, 213), shown());
        // #2 is the second row, 213, as the next assertion confirms from the intent's article.
        app.click("college_type#2");
        assertEquals(ArticleVideoActivity.class, app.current().getClass());
        assertEquals(213, ((ArticleInfo.ArticleBean) app.current().getIntent().getSerializableExtra("article")).getArticleId());
        app.back();

        // the first label's tabs start with 全部; each second-level tab shows its own articles
        app.click("健康科普");
        // The wait gives the newly selected page time to load before its list is read.
        app.wait(500);
        assertEquals(List.of(201, 202, 203), shown());
        app.click("合理膳食");
        app.wait(500);
        // The second-level tab narrows the first label's three articles to its single one.
        assertEquals(List.of(202), shown());
        app.click("政策法规");
        app.wait(500);
        assertEquals(List.of(222), shown());
    }

    @Test
    public void theMedicationGuideLeadsFromDrugClassesToADrugsArticles() {
        app.click("用药指导");
        app.wait(500);
        assertTrue(app.texts().contains("心血管用药 | 内分泌用药"));
        app.click("心血管用药");
        assertEquals(MedicationGuideActivity.class, app.current().getClass());
        assertTrue(app.texts().startsWith("心血管用药 | 氨氯地平 | 阿司匹林"));
        app.click("阿司匹林");
        assertEquals(ArticleListActivity.class, app.current().getClass());
        assertEquals(List.of(216), shown());
        app.click("阿司匹林用药注意事项");
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
        assertEquals(216, ((ArticleInfo.ArticleBean) app.current().getIntent().getSerializableExtra("article")).getArticleId());
    }

    /** A feed comes ten at a time: the next page is asked for when the list is scrolled to its end. */
    @Test
    public void aFeedLoadsItsNextPageAtTheEnd() {
        // Adds twelve articles under first label 3, each with a later update time, so the newest,
        // 311, should lead the feed.
        for (int i = 0; i < 12; i++) {
            server.store.list("gardenArticles").add(JsonParser.parseString("{articleId: " + (300 + i) + ", articleTitle: '资讯" + i
                    + "', subTitle: '', content: '', coverImg: '', articleType: 1, itemType: 1, firstLabelId: 3, labelIds: [],"
                    + " informationForm: 0, windowRecommend: 0, likesNum: 0, commentNum: 0, readNum: 0, shareNum: 0, isOpenComment: 1,"
                    + " updateDate: '2026-04-" + (10 + i) + " 09:00:00'}"));
        }
        app.click("行业资讯");
        app.wait(500);
        // The first page holds ten: 311 down to 302.
        assertEquals(10, shown().size());
        assertEquals(311, (int) shown().get(0));
        RecyclerView list = list(app.current().getWindow().getDecorView());
        // Scrolling to the last item asks for the next page, and settle lets that load finish.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.settle();
        // 13 is 10 plus the next page's three: 301, 300 and then 221, the label's older article,
        // at index 12.
        assertEquals(13, shown().size());
        assertEquals(221, (int) shown().get(12));
    }
}
