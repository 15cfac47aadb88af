/*
 * Stores a token the stub server does not know, starts the app from its launcher, and after a
 * second checks that the 004 reply led to LoginActivity, the re-login toast, and is_login saved as
 * false.
 */
package com.gartador.doctor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.util.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A "004" reply (the server no longer knows the session) sends the app back to login. */
@RunWith(ServerRunner.class)
public class SessionExpiryTest {

    @Test
    public void anExpiredSessionReturnsToLogin() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        // Replacing the signed-in token with this one makes the app's first request get the 004
        // reply.
        SharedPrefsUtils.putSharedValue(RuntimeEnvironment.getApplication(), "tokenId", "expired");
        AppDriver app = new AppDriver();
        app.launcher();
        app.wait(1000);
        assertTrue(app.current() instanceof LoginActivity);
        assertTrue(ShadowToast.showedToast("登录失效,请重新登录"));
        // Passing true as the default makes the assertion fail if the key were removed rather than
        // set to false.
        assertEquals(false, SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "is_login", true));
    }
}
