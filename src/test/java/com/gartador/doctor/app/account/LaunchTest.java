/*
 * Covers what the launcher opens: the guide on a first start and the welcome screen after it,
 * which moves to login or, with a stored login, to main. A cached "advertising" entry makes the
 * welcome screen count down on its skip label; seconds reads that label, and the tests time the
 * countdown with waits.
 */
package com.gartador.doctor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.entity.AdvertEntity;
import com.gartador.doctor.util.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The launcher, the first-run guide, the cached advert. */
@RunWith(ServerRunner.class)
public class LaunchTest {

    @Test
    public void firstRunGuideEndsAtLoginAndIsNotShownAgain() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver();
        assertTrue(app.launcher() instanceof GuideActivity);
        // The start button stays hidden until the last page, two swipes on.
        assertEquals(View.GONE, app.view("guide_start").getVisibility());
        app.swipe("guide_pager");
        app.swipe("guide_pager");
        app.click("guide_start");
        assertTrue(app.current() instanceof LoginActivity);

        AppDriver again = new AppDriver();
        // Without a stored login the welcome screen moves on to login within the second waited.
        assertTrue(again.launcher() instanceof WelcomeActivity);
        again.wait(1000);
        assertTrue(again.current() instanceof LoginActivity);
    }

    @Test
    public void cachedAdvertCountsDownThenOpensMainWhenLoggedIn() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AdvertEntity advert = new AdvertEntity();
        // Empty image and link are enough for the welcome screen to show the countdown.
        advert.setBannerImg("");
        advert.setBannerUrl("");
        DataCache.get(RuntimeEnvironment.getApplication()).put("advertising", advert);
        AppDriver app = new AppDriver();
        assertTrue(app.launcher() instanceof WelcomeActivity);
        int left = seconds(app);
        assertTrue(left >= 5);
        app.wait(2000);
        // After two seconds the label has dropped by exactly two, e.g. 5 becomes 3.
        assertEquals(left - 2, seconds(app));
        // Two seconds already passed, so waiting the remaining count in full outlasts the
        // countdown.
        app.wait(left * 1000);
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void backFromTheAdvertsGoodsPageGoesOnToMain() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AdvertEntity advert = new AdvertEntity();
        advert.setBannerImg("");
        advert.setPushType(2);
        advert.setBannerUrl("301");
        DataCache.get(RuntimeEnvironment.getApplication()).put("advertising", advert);
        AppDriver app = new AppDriver();
        assertTrue(app.launcher() instanceof WelcomeActivity);
        app.click("imageTop");
        // Tapping the image of an advert set up this way opens the goods page.
        assertTrue(app.current() instanceof GoodsDetailsActivity);
        app.back();
        // the countdown was stopped for the goods page: coming back moves on, however long one waits
        app.wait(7000);
        assertTrue(app.current() instanceof MainActivity);
    }

    /** The seconds the skip label counts down. */
    private static int seconds(AppDriver app) {
        String text = ((TextView) app.view("tvSkip")).getText().toString();
        // Only one digit is accepted: a count of 10 or more fails this match.
        assertTrue(text, text.matches("跳过 \\ds"));
        // Index 3 is the digit after "跳过 ", e.g. "跳过 5s" gives 5.
        return Integer.parseInt(text.substring(3, 4));
    }
}
