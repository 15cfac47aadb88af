/*
 * Delivers custom push messages through AppDriver.push (title, text and a JSON extra). It then
 * inspects the shadow NotificationManager and the notify DAO for the shown notification and the
 * stored bean, and reads the intent each notification's tap would start. setUp empties the notify
 * table, clears NotificationHelper's static instance by reflection, and launches MainActivity, so
 * counts and lists see only the current test's pushes. notification() finds a shown notification
 * by title, and target() pulls its PendingIntent's saved intent and checks which screen that
 * intent opens.
 */
package com.gartador.doctor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.CouponActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.home.report_remind.ReportRemindActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.db.NotifyDaoHolder;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.NotifyBean;
import com.gartador.doctor.notification.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Push: a custom message shows a notification, is kept for the doctor, and a tap opens its target by type. */
@RunWith(ServerRunner.class)
public class JPushReceiverTest {
    private final AppDriver app = new AppDriver();
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        // A delete builder with no where clause removes every stored notification.
        NotifyDaoHolder.getInstance().getNotifyDao().deleteBuilder().delete();
        // a new test is a new process: the helper keeps no context of an earlier one
        Field instance = NotificationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver is allowed here because the field is static.
        instance.set(null, null);
        manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void aPushShowsIsKeptAndOpensItsTarget() throws Exception {
        // This is a pushType 4 push with an empty value, which a tap turns into the report
        // reminder screen.
        app.push("复查提醒", "张三的报告需要复查", "{\"pushType\":4,\"pushValue\":\"\"}");

        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification is posted on a channel whose id is the package name and whose name is
        // 系统通知.
        assertEquals("com.gartador.doctor", shown.getChannelId());
        assertEquals("系统通知", manager.getNotificationChannel("com.gartador.doctor").getName().toString());
        assertEquals("复查提醒", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("张三的报告需要复查", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<NotifyBean> kept = NotifyDaoHolder.getInstance().getNotifyDao().queryForAll();
        assertEquals(1, kept.size());
        assertEquals("4", kept.get(0).getType());
        assertEquals("复查提醒", kept.get(0).getTitle());
        assertFalse(kept.get(0).isRead());
        // The row is stored under doctorId "1", the key the notification list filters on.
        assertEquals(1, NotifyDaoHolder.getInstance().getNotifyDao().queryForEq("doctorId", "1").size());

        // tapNotification fires the notification's content intent, which leaves
        // ReportRemindActivity on top.
        app.tapNotification("复查提醒");
        assertEquals(ReportRemindActivity.class, app.current().getClass());
    }

    @Test
    public void eachTypeOpensItsOwnTarget() throws Exception {
        // One push is sent for each type 1, 2, 3, 5 and 9; a web link, a product id, and article
        // and comment ids travel in pushValue or in extra fields.
        app.push("春季义诊", "点击查看", "{\"pushType\":1,\"pushValue\":\"https://portal.example/a.html\"}");
        app.push("血压计上新", "限时八折", "{\"pushType\":2,\"pushValue\":\"301\"}");
        app.push("优惠券到账", "满100减10", "{\"pushType\":3}");
        app.push("李医生", "回复了你的评论", "{\"pushType\":5,\"pushValue\":\"\",\"commentContent\":\"请问血压多高需要吃药？\",\"articleId\":201,\"commentId\":501}");
        app.push("系统消息", "今晚维护", "{\"pushType\":9}");

        assertEquals("https://portal.example/a.html", target("春季义诊", WebViewActivity.class).getStringExtra("url"));
        assertEquals("301", target("血压计上新", GoodsDetailsActivity.class).getStringExtra("productId"));
        target("优惠券到账", CouponActivity.class);
        // For type 5, the notification title is the sender and the text joined with a space, and
        // the tap opens the article.
        Intent comment = target("李医生 回复了你的评论", ArticleDetailsActivity.class);
        // The articleId from the extra reaches the details screen as an ArticleBean with id 201.
        assertEquals(201, ((ArticleInfo.ArticleBean) comment.getSerializableExtra("article")).getArticleId());
        target("系统消息", MainActivity.class);
        // a comment is kept with its article and comment, and shown with my comment under it
        NotifyBean kept = NotifyDaoHolder.getInstance().getNotifyDao().queryForEq("type", "5").get(0);
        // The article and comment ids are kept as strings in arg1 and arg2.
        assertEquals("201", kept.getArg1());
        assertEquals("501", kept.getArg2());
        // For type 5, the shown text is 我的评论： followed by commentContent, not the pushed text.
        assertEquals("我的评论：请问血压多高需要吃药？", notification("李医生 回复了你的评论").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // All five pushes are kept, including the type 9 one that opens only MainActivity.
        assertEquals(5, NotifyDaoHolder.getInstance().getNotifyDao().countOf());
    }

    @Test
    public void anExtraThatIsNotJsonShowsAndKeepsNothing_aLinkThatIsNoWebPageOpensNothing() throws Exception {
        // Neither an empty extra nor one that is not valid JSON produces a notification or a
        // stored row.
        app.push("坏消息", "无附加", "");
        app.push("坏消息", "坏的附加", "{pushType");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(0, NotifyDaoHolder.getInstance().getNotifyDao().countOf());

        // A pushValue without a scheme is still shown and kept, which makes the count 1, but it
        // gets no content intent, so tapping it opens nothing.
        app.push("活动", "链接不是网页", "{\"pushType\":1,\"pushValue\":\"portal.example/a.html\"}");
        assertNull(notification("活动").contentIntent);
        assertEquals(1, NotifyDaoHolder.getInstance().getNotifyDao().countOf());
    }

    private Notification notification(String title) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        // Throwing AssertionError fails the test with the missing title, rather than with a null
        // error later.
        throw new AssertionError("no notification " + title);
    }

    /** The intent the notification's tap starts, which must open that screen. */
    private Intent target(String title, Class<?> screen) {
        // getSavedIntent gives back the intent the PendingIntent was built with.
        Intent intent = shadowOf(notification(title).contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
