/*
 * From the home screen, opens the operation-video list and the micro-topic list. The video test
 * drives full screen through the WebView's WebChromeClient by handing onShowCustomView a plain
 * View. It then checks the requested orientation, the WebView's visibility and where the video
 * view is attached, and that the first back only leaves full screen while the second leaves the
 * page. pressBack sends real key events so the activity's own back handling runs.
 */
package com.gartador.doctor.app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.home.topic.MicroTopicActivity;
import com.gartador.doctor.entity.ArticleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Operation videos (their page goes full screen) and micro-topics, from the home page. */
@RunWith(ServerRunner.class)
public class VideoAndTopicTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * A down and an up make a full key press for the activity, and settle then runs whatever that
     * press queued.
     */
    private void pressBack() {
        app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.settle();
    }

    @Test
    public void anOperationVideoPlaysFullScreenAndBackLeavesIt() {
        app.click("手术视频  >");
        assertEquals(OperateVideoActivity.class, app.current().getClass());
        assertEquals(List.of(211, 212, 213), GardenBrowseTest.shown(app));
        app.click("college_type#2");
        assertEquals(ArticleVideoActivity.class, app.current().getClass());
        WebView web = (WebView) app.view("webview");
        // The shadow records the last URL loaded, which must be the steps page of 212, the second
        // row clicked.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/operationSteps.html?id=212"));

        // the page's video asks for full screen
        View video = new View(app.current());
        // A one-element array lets the lambda record the call; a local boolean could not be
        // assigned from inside it.
        boolean[] hidden = {false};
        // The lambda is the CustomViewCallback, which is called when the app hides the full-screen
        // view.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.current().getRequestedOrientation());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // The video's container must be a direct child of the decor view, so it covers the whole
        // window rather than sitting inside the layout.
        assertTrue(video.getParent() instanceof ViewGroup && ((View) video.getParent()).getParent() == app.current().getWindow().getDecorView());
        // The first back ends full screen: the callback runs, portrait returns and the WebView is
        // visible again, while the activity stays.
        pressBack();
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.current().getRequestedOrientation());
        assertEquals(View.VISIBLE, web.getVisibility());
        pressBack();
        assertEquals(OperateVideoActivity.class, app.current().getClass());
    }

    @Test
    public void microTopicsListAndOpen() {
        app.click("微帖  >");
        assertEquals(MicroTopicActivity.class, app.current().getClass());
        // A row shows the topic title with its agree and comment counts as consecutive texts.
        assertTrue(app.texts(), app.texts().contains("#春季健康#春季过敏怎么办 | 21人赞同 | 6评论"));
        assertEquals(List.of(231, 232), GardenBrowseTest.shown(app));
        app.click("管理");
        app.click("完成");
        // Entering and leaving manage mode must put the title bar back to its normal texts.
        assertTrue(app.texts().startsWith("微话题 | 管理"));
        app.click("#控糖#你身边的控糖故事");
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
        assertEquals(232, ((ArticleInfo.ArticleBean) app.current().getIntent().getSerializableExtra("article")).getArticleId());
    }
}
