/*
 * Drives the article detail screen against the stub server, calling the app's JavaScript bridge
 * through app.js as the web page would. Each test opens an article, either from the garden feed or
 * the way a pushed message does. It then passes initView, through pageLoaded, the article's
 * counts, this doctor's like and collection, and the comment switch, all read from the store.
 * Clicks on the native bar below the page send likes, collections and comments. The tests check
 * the toast, the shown counts and icons, the script evaluated back into the page, and the rows the
 * store holds afterwards.
 */
package com.gartador.doctor.app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/**
 * An article's page, its like, collect, goods and image, and comments or replies with text or one
 * image. No page runs on the host: the test calls the app's bridge as the page's script would, with the
 * article as the server has it.
 */
@RunWith(ServerRunner.class)
public class ArticleDetailsTest {
    /**
     * Set in setUp, which starts the stub server and signs in before each test.
     */
    private StubServer server;
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    /** Opens an article of the 健康科普 feed from the garden tab. */
    private void openFromGarden(String title) {
        // Starts MainActivity directly and reaches the feed through the garden tab and its
        // category tab; the wait lets the feed load.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.click("园地");
        app.click("健康科普");
        app.wait(500);
        app.click(title);
        // The exact class is compared, so a subclass would not pass.
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
    }

    /** Opens an article as a pushed message does, with its data. */
    private void open(String articleId) {
        // The article is passed in the data extra as the JSON text the store holds.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
                .putExtra("data", server.store.find("gardenArticles", "articleId", articleId).toString()));
    }

    /** The page has loaded: it shows the article as the server has it for this doctor. */
    private void pageLoaded(String articleId) {
        JsonObject a = server.store.find("gardenArticles", "articleId", articleId);
        // Only rows of doctor 1, the signed-in doctor, count toward the collected and liked flags.
        List<JsonObject> collected = server.store.where("gardenCollections", c -> c.get("doctorId").getAsInt() == 1
                && c.get("articleId").getAsString().equals(articleId));
        boolean liked = !server.store.where("gardenLikes", l -> l.get("doctorId").getAsInt() == 1
                && l.get("articleId").getAsString().equals(articleId)).isEmpty();
        // initView takes the title, subtitle, comment count, like count, the collection date or an
        // empty string, 1 or 0 for liked, and the comment switch, in this order and each as a
        // string.
        app.js("initView", a.get("articleTitle").getAsString(), a.get("subTitle").getAsString(), a.get("commentNum").getAsString(),
                a.get("likesNum").getAsString(), collected.isEmpty() ? "" : collected.get(0).get("collectionDate").getAsString(),
                liked ? "1" : "0", a.get("isOpenComment").getAsString());
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private int icon(String id) {
        // Icons are compared by the resource id the drawable was created from, which its
        // Robolectric shadow records.
        return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
    }

    private String lastScript() {
        // Reads the last script the app evaluated in the web view, which is how it answers the
        // page.
        return shadowOf((WebView) app.view("webview")).getLastEvaluatedJavascript();
    }

    @Test
    public void likeCollectGoodsAndImageFromThePage() {
        openFromGarden("春季高血压患者的日常管理");
        // The comment bar stays hidden until the page calls initView.
        assertEquals(View.GONE, app.view("comment_layout").getVisibility());
        pageLoaded("201");
        assertEquals(View.VISIBLE, app.view("comment_layout").getVisibility());
        assertEquals("3", text("commentCount"));
        assertEquals("12", text("likeCount"));
        assertEquals(R.mipmap.icon_like_default, icon("iconLike"));

        // A like raises the shown count from 12 to 13, switches the icon and updates likesNum on
        // the server; a second click undoes all of it and removes the like row.
        app.click("iconLike");
        assertEquals("操作成功", app.toast());
        assertEquals("13", text("likeCount"));
        assertEquals(R.mipmap.icon_like, icon("iconLike"));
        assertEquals(13, server.store.find("gardenArticles", "articleId", "201").get("likesNum").getAsInt());
        app.click("iconLike");
        assertEquals("12", text("likeCount"));
        assertEquals(12, server.store.find("gardenArticles", "articleId", "201").get("likesNum").getAsInt());
        assertTrue(server.store.where("gardenLikes", l -> l.get("articleId").getAsInt() == 201).isEmpty());

        // Collecting adds one collection row for article 201 and shows the filled icon; the second
        // click deletes the row.
        app.click("iconCollect");
        assertEquals("收藏成功", app.toast());
        assertEquals(R.mipmap.icon_collect1, icon("iconCollect"));
        assertEquals(1, server.store.where("gardenCollections", c -> c.get("articleId").getAsInt() == 201).size());
        app.click("iconCollect");
        assertEquals("取消成功", app.toast());
        assertTrue(server.store.where("gardenCollections", c -> c.get("articleId").getAsInt() == 201).isEmpty());

        // The page's goods call opens the goods detail screen with the id as its productId extra.
        app.js("goodsDetails", "301");
        assertEquals(GoodsDetailsActivity.class, app.current().getClass());
        assertEquals("301", app.current().getIntent().getStringExtra("productId"));
        app.back();
        // A single image URL gives a big image dialog whose pager reads 1/1.
        app.js("showBigImage", "http://127.0.0.1/files/x.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BigImageDialog && dialog.isShowing());
        assertEquals("1/1", ((TextView) dialog.findViewById(R.id.page_text)).getText().toString());
        dialog.dismiss();

        // a like on the page itself is handed back to the feed's row
        app.js("likeArticle", "1");
        app.back();
        assertEquals(MainActivity.class, app.current().getClass());
        // The native clicks left the feed row at 12 likes, so its 13 comes only from the page's
        // likeArticle call.
        assertTrue(app.texts().contains("春季高血压患者的日常管理 | 13人赞同"));
    }

    @Test
    public void aCommentKeepsItsDraftAndIsSent() {
        openFromGarden("春季高血压患者的日常管理");
        pageLoaded("201");
        // Tapping the bar's field opens a separate editor; finishView closes it and keeps the text
        // as a draft that shows again on reopening.
        app.click("editText");
        assertEquals(CommentEditActivity.class, app.current().getClass());
        app.type("editText", "按时测量");
        app.click("finishView");
        app.click("editText");
        assertEquals("按时测量", text("editText"));
        app.type("editText", "按时测量很重要");
        // Sending returns to the article and calls listenCommentCallBack with '1' on the page; the
        // server stores the comment under the signed-in doctor's name and raises commentNum from 3
        // to 4.
        app.click("sendComment");

        assertEquals("评论成功", app.toast());
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
        assertEquals("javascript:listenCommentCallBack('1')", lastScript());
        JsonObject comment = server.store.find("gardenComments", "content", "按时测量很重要");
        assertEquals(201, comment.get("articleId").getAsInt());
        assertEquals("王医生", comment.get("fromName").getAsString());
        assertEquals(4, server.store.find("gardenArticles", "articleId", "201").get("commentNum").getAsInt());
        // Calling initView again with the server's data shows the new count.
        pageLoaded("201");
        assertEquals("4", text("commentCount"));
    }

    @Test
    public void aReplyFromThePageCarriesOneImage() throws Exception {
        openFromGarden("春季高血压患者的日常管理");
        pageLoaded("201");
        // The page's comment call, with a comment id and a name, turns the field into a reply and
        // shows that in its hint.
        app.js("comment", "2", "1", "李四");
        assertEquals("回复:李四", ((EditText) app.view("editText")).getHint().toString());
        app.type("editText", "收缩压超过140需就医");
        // The image button carries the typed reply over to the image-and-text editor.
        app.click("iconImage");
        assertEquals(CommentImageTextActivity.class, app.current().getClass());
        assertEquals("收缩压超过140需就医", text("editText"));
        app.click("commentImage");
        assertEquals(ImageGridActivity.class, app.current().getClass());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bp.jpg");
        Files.write(photo.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));
        // choose returns the written file as the picker's result.
        app.choose(photo);
        app.click("sendComment");
        // Polls at most 100 times 50 ms for the upload and send to bring the article screen back.
        for (int i = 0; i < 100 && !(app.current() instanceof ArticleDetailsActivity); i++) {
            app.wait(50);
        }

        assertEquals("评论成功", app.toast());
        // A reply answers the page with '2', where a plain comment answers with '1'.
        assertEquals("javascript:listenCommentCallBack('2')", lastScript());
        JsonObject reply = server.store.find("gardenComments", "content", "收缩压超过140需就医");
        // The reply keeps the id of the comment it answers, and its image URL serves back the
        // chosen file's bytes.
        assertEquals("1", reply.get("replyCommentId").getAsString());
        try (InputStream in = new URL(reply.get("imgUrl").getAsString()).openStream()) {
            assertEquals("photo-bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The page may be behind the server: the server's answer is shown and the counts stay. */
    @Test
    public void aClosedArticleOrAStalePageGetsTheServersAnswer() {
        // Article 203's comment switch leaves the field disabled, with a notice as its hint.
        open("203");
        pageLoaded("203");
        assertFalse(app.view("editText").isEnabled());
        assertEquals("该文章暂不支持评论", ((EditText) app.view("editText")).getHint().toString());

        // liked and collected on another phone: this page still shows neither
        open("214");
        // initView claims no like and no collection, yet the server refuses both clicks with its
        // own message, and the count of 40 and the empty collect icon stay.
        app.js("initView", "高血压基层诊疗指南要点", "", "5", "40", "", "0", "1");
        app.click("iconLike");
        assertEquals("您已点过赞", app.toast());
        assertEquals("40", text("likeCount"));
        app.click("iconCollect");
        assertEquals("您已收藏过该文章", app.toast());
        assertEquals(R.mipmap.icon_collect_default, icon("iconCollect"));
    }

    @Test
    public void emptyCommentsGetTheAppsMessages() {
        // The comment count is taken before the attempts, so the last check shows nothing was
        // stored.
        int comments = server.store.list("gardenComments").size();
        open("201");
        pageLoaded("201");
        app.click("editText");
        // A field of spaces only counts as empty in the bar's editor.
        app.type("editText", "   ");
        app.click("sendComment");
        assertEquals("评论内容不能为空", app.toast());
        // The image editor refuses an empty text with its own, slightly different message.
        app.click("iconImage");
        app.type("editText", "");
        app.click("sendComment");
        assertEquals("评论内容不能空", app.toast());
        assertEquals(comments, server.store.list("gardenComments").size());
    }
}
