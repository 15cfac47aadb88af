package com.gartador.doctor.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

/** Feedback with screenshots, from the settings page. */
@RunWith(ServerRunner.class)
public class FeedbackTest {
    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        for (int i = 1; i <= 6; i++) {
            AppDriver.photo("shot" + i);
        }
        app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("mine_setting");
        app.click("setting_feedback");
    }

    /** Opens the picker from the add cell and picks the first n pictures. */
    private void pick(int n, int room) {
        app.click("feed_back_grid#" + (((android.widget.GridView) app.view("feed_back_grid")).getCount()));
        for (int i = 1; i <= n; i++) {
            app.click("✓#" + i);
        }
        app.click("完成(" + Math.min(n, room) + "/" + room + ")");
    }

    /** The text and two screenshots reach the server, which keeps them and serves the pictures. */
    @Test
    public void feedbackWithScreenshotsIsStored() throws Exception {
        app.type("edit_feedback", "扫码后页面空白");
        pick(2, 5);
        assertTrue(app.texts().contains("(2/5)"));
        // refused uploads are told, free their thread, and leave no link for the next try
        app.refused("图片过大", false, () -> app.click("feedback_submit"));
        assertEquals("图片过大", app.toast());
        assertFalse(app.uploadThreadParked());
        app.refused("上传失败", true, () -> app.click("feedback_submit"));
        assertEquals("上传失败", app.toast());
        app.click("feedback_submit");
        for (int i = 0; i < 100 && app.current() instanceof FeedbackActivity; i++) {
            app.wait(50);
        }
        assertEquals("提交成功,感谢您的支持", app.toast());
        assertEquals(1, server.store.list("feedbacks").size());
        JsonObject feedback = server.store.list("feedbacks").get(0).getAsJsonObject();
        assertEquals("扫码后页面空白", feedback.get("content").getAsString());
        assertEquals(1, feedback.get("doctorId").getAsInt());
        String[] urls = feedback.get("picUrl").getAsString().split(",");
        assertEquals(2, urls.length);
        for (String url : urls) {
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
    }

    /** An empty text gets the app's message and nothing is sent; pictures stop at five in all. */
    @Test
    public void emptyFeedbackIsNotSentAndPicturesStopAtFive() {
        pick(3, 5);
        app.click("feedback_submit");
        assertEquals("请输入您的意见或问题", app.toast());
        pick(3, 2);
        assertEquals("(5/5)", ((android.widget.TextView) app.view("tv_photo_num")).getText().toString());
        assertEquals(0, server.store.list("feedbacks").size());
    }
}
