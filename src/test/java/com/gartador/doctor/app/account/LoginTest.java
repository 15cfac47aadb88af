package com.gartador.doctor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.RedPackageActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in with a password or an SMS code; the update check. */
@RunWith(ServerRunner.class)
public class LoginTest {

    /**
     * Shared preferences are read through this context to check what a login stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void passwordLoginRefusesAWrongPasswordThenStoresTheSession() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(context, LoginActivity.class));
        app.type("login_account_edit", "13800000001");
        app.type("login_password_edit", "654321");
        app.click("login_btn");
        // A wrong password shows the server's message and keeps the login screen.
        assertEquals("密码错误", app.toast());
        assertTrue(app.current() instanceof LoginActivity);

        app.type("login_password_edit", "123456");
        // The button is found by its text here, by its id above.
        app.click("登录");
        // showedToast searches every toast shown so far, so later toasts can't hide this one.
        assertTrue(ShadowToast.showedToast("登录成功"));
        // the home offers the running red packet; closed, the home shows
        assertTrue(app.current() instanceof RedPackageActivity);
        app.back();
        assertTrue(app.current() instanceof MainActivity);
        // Every title in MainActivity.pageTitles must be on screen.
        for (String tab : MainActivity.pageTitles) {
            assertTrue(app.texts(), app.texts().contains(tab));
        }
        assertEquals(true, SharedPrefsUtils.getSharedValue(context, "is_login", false));
        assertEquals(1, SharedPrefsUtils.getSharedValue(context, "doctorId", -1));
        assertEquals("青山社区卫生室", SharedPrefsUtils.getSharedValue(context, "instituteName", ""));
        // The token's value comes from the server, so only its presence is checked.
        assertFalse(SharedPrefsUtils.getSharedValue(context, "tokenId", "").toString().isEmpty());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(context, LoginActivity.class));
        app.type("login_account_edit", "13800000001");
        // Switches the form from password to SMS code.
        app.click("短信验证码登录");
        app.click("login_code_btn");
        assertEquals("发送成功，请查收短信", app.toast());
        String code = server.store.smsCodes.get("13800000001");
        // An added digit makes the code wrong while keeping its format.
        app.type("login_code_edit", code + "1");
        app.click("login_btn");
        assertEquals("验证码错误", app.toast());
        app.type("login_code_edit", code);
        app.click("login_btn");
        app.back();
        assertTrue(app.current() instanceof MainActivity);
        // A code login also stores the account typed.
        assertEquals("13800000001", SharedPrefsUtils.getSharedValue(context, "account", ""));
    }

    @Test
    public void smsCodeTypedBeforeTheAccountEnablesLogin() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(context, LoginActivity.class));
        app.type("login_account_edit", "13800000001");
        app.click("短信验证码登录");
        app.click("login_code_btn");
        // the account cleared, then the code typed first and the account after it
        app.click("login_account_clear");
        app.type("login_code_edit", server.store.smsCodes.get("13800000001"));
        app.type("login_account_edit", "13800000001");
        // The login button must enable whichever field was filled last.
        assertTrue(app.view("login_btn").isEnabled());
        app.click("login_btn");
        app.back();
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(context, LoginActivity.class));
        // With no newer version on the server, login shows no update dialog.
        assertFalse(app.texts().contains("发现新版本"));

        JsonObject version = new JsonObject();
        version.addProperty("versionCode", 2);
        version.addProperty("versionName", "1.1");
        version.addProperty("enforceFlag", 0);
        version.addProperty("updateContent", "修复已知问题");
        version.addProperty("url", server.baseUrl() + "files/doctor.apk");
        server.store.list("versions").add(version);
        // Relaunching login runs the update check again, now finding version code 2.
        app.launch(new Intent(context, LoginActivity.class));
        // The dialog's title, notes and both buttons are shown in this order.
        assertTrue(app.texts(), app.texts().contains("发现新版本 | 修复已知问题 | 以后再说 | 立即升级"));
    }
}
