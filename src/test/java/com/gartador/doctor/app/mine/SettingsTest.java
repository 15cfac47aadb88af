/*
 * Checks the settings page and logging out. setUp starts the app from its launcher, waits 1.5 s
 * and opens settings from the mine tab. The first test walks the page's items in turn: version and
 * bound phone, clearing the cache, the hotline dialog handing a call to the dialer, the privacy
 * and about pages, and the update check. The second test logs out and checks the closed screen and
 * the cleared session. It then starts the app again to see the login screen and signs in.
 */
package com.gartador.doctor.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.account.AgreementActivity;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.util.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The settings page, and logging out. */
@RunWith(ServerRunner.class)
public class SettingsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("mine_setting");
    }

    /** Version and phone shown, cache cleared, the hotline handed to the dialer, agreements, no newer version. */
    @Test
    public void settingsShowVersionClearCacheCallAndCheckUpdate() {
        assertTrue(app.texts().contains("绑定手机号 | 13800000001"));
        assertTrue(app.texts().contains("当前版本v1.0"));
        app.click("setting_clear_cache");
        app.click("确定");
        // After the clear is confirmed, the cache size reads 0KB.
        assertEquals("已有缓存0KB", ((TextView) app.view("setting_cache")).getText().toString());

        app.click("setting_customer_service");
        assertTrue(app.texts().contains("0000-12345678"));
        // The dialog's submit view is clicked directly, and the intent it starts is read from the
        // shadow.
        app.view("submit").performClick();
        Intent call = shadowOf(app.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The hotline is dialled without its dash: 0000-12345678 becomes tel:000012345678.
        assertEquals("tel:000012345678", call.getDataString());

        app.click("setting_privacy");
        assertEquals(AgreementActivity.class, app.current().getClass());
        assertTrue(app.texts().startsWith("隐私政策"));
        app.back();
        app.click("setting_about");
        assertTrue(app.texts().contains("当前版本v1.0_release"));
        app.back();
        app.click("setting_update");
        // The update check finds no newer version and says so in a toast.
        assertEquals("现在已经是最新版本了", app.toast());
    }

    /** Logging out closes the app's screens and forgets the session; the next launch asks to log in. */
    @Test
    public void logoutClearsSessionAndNextLaunchAsksToLogIn() {
        // The settings screen is kept so that the test can check it is destroyed by the logout.
        Activity settings = app.current();
        app.click("setting_logout");
        app.click("确定");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertTrue(settings.isDestroyed());
        Context context = RuntimeEnvironment.getApplication();
        // The default is true, so the check passes only when is_login was saved as false.
        assertFalse((Boolean) SharedPrefsUtils.getSharedValue(context, "is_login", true));
        assertEquals("", SharedPrefsUtils.getSharedValue(context, "tokenId", ""));

        // A new driver starts the app again from its launcher, as a fresh start would.
        AppDriver again = new AppDriver();
        again.launcher();
        // the advert cached by the first start counts down 6 s
        again.wait(6500);
        assertEquals(LoginActivity.class, again.current().getClass());
        again.type("login_account_edit", "13800000001");
        again.type("login_password_edit", "123456");
        again.click("login_btn");
        // Logging in again with the stored account and password opens the main screen.
        assertEquals(MainActivity.class, again.current().getClass());
    }
}
