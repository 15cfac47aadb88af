/*
 * A fresh start shows the guide; two swipes reach its last page, whose button opens login and
 * writes the "has_guide" flag as false. A second start then goes to login without the guide.
 */
package com.gartador.doctor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.util.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The first start shows the guide; its last page leads to the login screen, and the next start skips it. */
@RunWith(ServerRunner.class)
public class GuideActivityTest {

    @Test
    public void guideEndsAtLoginAndIsShownOnce() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver();
        app.launcher();
        assertTrue(app.current() instanceof GuideActivity);
        app.swipe("guide_pager");
        app.swipe("guide_pager");
        app.click("立即体验");
        assertTrue(app.current() instanceof LoginActivity);
        // The default true is returned only when the key is absent, so false proves the guide
        // stored it.
        assertEquals(false, SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "has_guide", true));

        AppDriver again = new AppDriver();
        again.launcher();
        // The wait covers the welcome screen's hand-over to login.
        again.wait(1500);
        assertTrue(again.current() instanceof LoginActivity);
    }
}
