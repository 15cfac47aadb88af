/*
 * Covers the home 消息 screen: push notifications stored on the phone and the server's replies to
 * the doctor's comments. Before each test, setUp starts the server, signs in, empties the
 * NotifyDao table and opens MainActivity. Tests then push notifications through AppDriver or open
 * the comment tab that loads from the server. Assertions check the screen and also storage:
 * NotifyDao rows for read state, and the store's gardenComments for replies marked read.
 * comments() pulls the RecyclerView out of CommentListFragment, so rows off screen can be scrolled
 * into view and inspected.
 */
package com.gartador.doctor.app.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.home.report_remind.ReportRemindActivity;
import com.gartador.doctor.db.NotifyDaoHolder;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.util.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** MS1 the notifications kept on the phone, MS2 the replies to my comments, both under 消息 on home. */
@RunWith(ServerRunner.class)
public class AppMsgTest {
    /**
     * Assigned in setUp; tests read its store to see what the server marked.
     */
    private StubServer server;
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh driver.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        // Clears the phone's notification table before launch, so rows from earlier tests cannot
        // leak into the list or the badge count.
        NotifyDaoHolder.getInstance().getNotifyDao().deleteBuilder().delete();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void notificationsNewestFirst_aTapOpensItAndTheBadgeFollows() throws Exception {
        // The third argument is the push's JSON payload, with pushType deciding where a tap on the
        // notification leads.
        app.push("血压计上新", "限时八折", "{\"pushType\":2,\"pushValue\":\"301\"}");
        app.push("复查提醒", "张三的报告需要复查", "{\"pushType\":4}");
        app.click("home_msg");
        String texts = app.texts();
        // Newest first: the later push must come earlier in the joined texts.
        assertTrue(texts, texts.indexOf("复查提醒") < texts.indexOf("血压计上新"));
        // notifyTitle#1 is the 复查提醒 row, as the read check below confirms, and its pushType 4
        // opens ReportRemindActivity.
        app.click("notifyTitle#1");
        assertEquals(ReportRemindActivity.class, app.current().getClass());
        app.back();
        // Back on the list, the tapped row's unread marker is hidden and its NotifyDao row is
        // marked read.
        assertEquals(View.INVISIBLE, app.view("unread").getVisibility());
        assertTrue(NotifyDaoHolder.getInstance().getNotifyDao().queryForEq("title", "复查提醒").get(0).isRead());
        app.back();
        // one unread notification here; the replies to my comments were listed, so read
        assertEquals("1", ((TextView) app.view("msgView")).getText().toString());
    }

    @Test
    public void onlyTheSignedInDoctorsNotificationsAreListed() {
        // Switches the doctorId preference to 2 only while the push is stored, then restores 1, so
        // the list is read as a different doctor from the notification's owner.
        SharedPrefsUtils.putSharedValue(RuntimeEnvironment.getApplication(), "doctorId", 2);
        app.push("别的医生的通知", "不该看到", "{\"pushType\":3}");
        SharedPrefsUtils.putSharedValue(RuntimeEnvironment.getApplication(), "doctorId", 1);

        app.click("home_msg");
        assertFalse(app.texts().contains("别的医生的通知"));
        assertTrue(app.texts().contains("暂无通知"));
    }

    @Test
    public void repliesToMyComments_aTapOpensTheArticleAtThatCommentOrTheQuestion() {
        app.click("home_msg");
        app.click("评论");
        // Gives the comment tab's request time to return before its rows are counted.
        app.wait(500);
        // newest first, only replies to this doctor's comments; a deleted reply says so (three rows and the end row)
        RecyclerView list = comments();
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 2 has no view holder while it is off screen; scrolling and settling binds it before
        // it is read.
        list.scrollToPosition(2);
        app.settle();
        assertEquals("孙医生", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.commentPerson)).getText());
        assertTrue(app.texts().contains("回复我：[回复已删除]"));
        list.scrollToPosition(0);
        app.settle();
        // After scrolling back to the top, 赵护士's reply, the newer one, comes before 李医生's.
        assertTrue(app.texts().indexOf("赵护士") < app.texts().indexOf("李医生"));

        // A reply on a question opens WebViewActivity on questionDetail.html with that question's
        // id.
        app.click("赵护士");
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertTrue(app.current().getIntent().getStringExtra("url").endsWith("questionDetail.html?id=7"));
        app.back();
        // A reply on an article opens ArticleDetailsActivity with the article bean and the
        // commentId of the reply.
        app.click("李医生");
        Intent article = app.current().getIntent();
        assertEquals(ArticleDetailsActivity.class, app.current().getClass());
        assertEquals(201, ((ArticleInfo.ArticleBean) article.getSerializableExtra("article")).getArticleId());
        assertEquals("501", article.getStringExtra("commentId"));
    }

    /**
     * Searches the current activity's fragments for the CommentListFragment and returns its rv
     * list; if there is none it fails with an AssertionError, and the cast throws if the screen is
     * not AppMsgActivity.
     */
    private RecyclerView comments() {
        for (Fragment f : ((AppMsgActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentListFragment) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        throw new AssertionError("no comment list");
    }

    @Test
    public void listedRepliesCountAsReadFromThenOn() {
        app.click("home_msg");
        // Opening 消息 alone lists the replies, and the server already stores comment 501 as read.
        assertEquals(1, server.store.find("gardenComments", "commentId", "501").get("read").getAsInt());
        app.back();
        // With the replies read, the home badge is hidden.
        assertEquals(View.INVISIBLE, app.view("msgView").getVisibility());
        app.click("home_msg");
        app.click("评论");
        app.wait(500);
        // Reopening the comment tab shows no 未读 labels.
        assertFalse(app.texts().contains("未读"));
    }
}
