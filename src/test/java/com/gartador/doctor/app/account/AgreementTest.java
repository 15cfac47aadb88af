/*
 * Opens the login screen and, from it and then from the register screen, opens both agreement
 * links, checks each text's title and first words, and returns with back.
 */
package com.gartador.doctor.app.account;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The service agreement and the privacy policy, from login and from register. */
@RunWith(ServerRunner.class)
public class AgreementTest {

    @Test
    public void textsOpenFromLoginAndRegister() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        readBoth(app);
        app.click("注册账号");
        assertTrue(app.current() instanceof RegisterActivity);
        readBoth(app);
    }

    /**
     * Expects a screen showing both links and ends on that same screen, so it can run from login
     * and again from register.
     */
    private static void readBoth(AppDriver app) {
        app.click("《服务协议》");
        assertTrue(app.current() instanceof AgreementActivity);
        // Title and body are checked together, so the right screen must also show the right text.
        assertTrue(app.texts(), app.texts().startsWith("服务协议 | 欢迎使用本应用"));
        app.back();
        app.click("《隐私政策》");
        assertTrue(app.texts(), app.texts().startsWith("隐私政策 | 我们重视您"));
        app.back();
    }
}
