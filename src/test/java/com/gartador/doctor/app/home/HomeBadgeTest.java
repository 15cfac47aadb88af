/*
 * Checks the unread count on the home screen's msgView, which adds the stub server's unread
 * comments to the unread notifications stored on the phone. setUp empties the local notification
 * table so that only rows a test inserts count. notify() inserts one row for a given doctor with a
 * given read flag.
 */
package com.gartador.doctor.app.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.db.NotifyDaoHolder;
import com.gartador.doctor.entity.NotifyBean;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** H4: the badge on 消息 counts the unread comments on the server and the unread notifications kept on the phone. */
@RunWith(ServerRunner.class)
public class HomeBadgeTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        // The table is emptied before each test so rows from earlier tests do not add to the
        // count.
        NotifyDaoHolder.getInstance().getNotifyDao().deleteBuilder().delete();
    }

    /**
     * Only the id, doctor and read flag vary; type, title, content and time are the same for every
     * row.
     */
    private void notify(int id, String doctorId, boolean read) throws Exception {
        NotifyBean bean = new NotifyBean();
        bean.setId(id);
        bean.setDoctorId(doctorId);
        bean.setType("4");
        bean.setTitle("复查提醒");
        bean.setContent("张三的报告需要复查");
        bean.setMsgTime(System.currentTimeMillis());
        bean.setRead(read);
        NotifyDaoHolder.getInstance().getNotifyDao().create(bean);
    }

    @Test
    public void theBadgeAddsUnreadCommentsAndUnreadNotifications() throws Exception {
        // Only row 1 is unread and belongs to doctor 1; row 2 is read and row 3 is another
        // doctor's, so the badge is 2 unread comments plus 1, which is 3.
        notify(1, "1", false);
        notify(2, "1", true);
        notify(3, "2", false);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(View.VISIBLE, app.view("msgView").getVisibility());
        assertEquals("3", ((TextView) app.view("msgView")).getText().toString());
    }

    @Test
    public void withNothingUnreadTheBadgeHidesWhenHomeShowsAgain() throws Exception {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // With no notifications, the badge shows the server's two unread comments alone.
        assertEquals("2", ((TextView) app.view("msgView")).getText().toString());

        // Every comment is marked read, and the only notification added is read, so nothing is
        // left to count.
        for (JsonElement comment : server.store.list("gardenComments")) {
            comment.getAsJsonObject().addProperty("read", 1);
        }
        notify(4, "1", true);
        // Opening messages and coming back shows home again, and the badge must then become
        // INVISIBLE, not GONE.
        app.click("home_msg");
        app.back();
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(View.INVISIBLE, app.view("msgView").getVisibility());
    }
}
