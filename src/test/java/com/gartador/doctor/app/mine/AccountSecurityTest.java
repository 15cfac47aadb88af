package com.gartador.doctor.app.mine;

import static org.junit.Assert.assertEquals;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.app.mine.bindphone.VerificationCodeActivity;
import com.gartador.doctor.app.mine.bindphone.VerificationNewPhoneActivity;
import com.gartador.doctor.app.mine.bindphone.VerificationPasswordActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** Changing the password, and changing the bound phone; each is proved on the login screen. */
@RunWith(ServerRunner.class)
public class AccountSecurityTest {
    private static final String HASH_123456 = "e10adc3949ba59abbe56e057f20f883e";
    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("mine_setting");
    }

    private JsonObject doctor() {
        return server.store.find("doctors", "doctorId", "1");
    }

    /** On the login screen: the account and password typed, the screen it ends on (with the toast when refused). */
    private String login(String account, String password) {
        app.type("login_account_edit", account);
        app.type("login_password_edit", password);
        app.click("login_btn");
        return app.current() instanceof MainActivity ? "main" : app.toast();
    }

    /** The new password is saved; after logging out it logs in and the old one no longer does. */
    @Test
    public void changedPasswordLogsInAndOldOneNoLonger() {
        app.click("修改密码");
        app.type("change_old_password", "123456");
        app.type("change_new_password", "654321");
        app.click("change_password_btn");
        assertEquals("修改成功", app.toast());
        app.click("setting_logout");
        app.click("确定");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertEquals("密码错误", login("13800000001", "123456"));
        assertEquals("main", login("13800000001", "654321"));
    }

    /** The old password is checked against the saved one; the new one needs 6 characters and must differ. */
    @Test
    public void passwordRulesKeepTheOldPassword() {
        app.click("修改密码");
        String[][] cases = {{"", "654321", "请输入当前密码"}, {"123456", "", "请输入新密码"}, {"123456", "6543", "请输入6-16位新密码"},
                {"111111", "654321", "当前密码错误,请检查"}, {"123456", "123456", "原密码不可以跟新修改的密码重复"}};
        for (String[] c : cases) {
            app.type("change_old_password", c[0]);
            app.type("change_new_password", c[1]);
            app.click("change_password_btn");
            assertEquals(c[2], app.toast());
        }
        assertEquals(HASH_123456, doctor().get("password").getAsString());
    }

    /** The old phone's code, then the new phone and its code; the new phone logs in, the old one no longer. */
    @Test
    public void newBoundPhoneLogsInAndOldOneNoLonger() {
        app.click("setting_bind_phone_layout");
        app.click("bind_phone_btn");
        app.click("btn_send");
        String sent = server.store.smsCodes.get("13800000001");
        app.type("ver_code_view", sent.equals("000000") ? "111111" : "000000");
        app.click("ver_code_complete");
        assertEquals("验证码错误", app.toast());
        assertEquals(VerificationCodeActivity.class, app.current().getClass());
        app.type("ver_code_view", sent);
        app.click("ver_code_complete");
        app.type("new_phone_edit", "13900000009");
        app.click("new_phone_complete");
        app.type("ver_code_view", server.store.smsCodes.get("13900000009"));
        app.click("ver_code_complete");
        assertEquals("修改成功!请重新登录", app.toast());
        assertEquals(LoginActivity.class, app.current().getClass());
        assertEquals("账号不存在", login("13800000001", "123456"));
        assertEquals("main", login("13900000009", "123456"));
    }

    /** The password way needs the right password; a new phone needs the right format and code, and no other account. */
    @Test
    public void phoneChangeRulesKeepTheAccount() {
        app.click("setting_bind_phone_layout");
        app.click("bind_phone_btn");
        app.click("使用密码验证");
        app.type("ver_pwd_edit", "111111");
        app.click("ver_pwd_next");
        assertEquals("密码错误", app.toast());
        assertEquals(VerificationPasswordActivity.class, app.current().getClass());
        app.type("ver_pwd_edit", "123456");
        app.click("ver_pwd_next");
        assertEquals(VerificationNewPhoneActivity.class, app.current().getClass());

        app.type("new_phone_edit", "2390000000");
        app.click("new_phone_complete");
        assertEquals("手机号格式不正确", app.toast());
        app.type("new_phone_edit", "13800000002");
        app.click("new_phone_complete");
        String sent = server.store.smsCodes.get("13800000002");
        app.type("ver_code_view", sent.equals("000000") ? "111111" : "000000");
        app.click("ver_code_complete");
        assertEquals("验证码错误", app.toast());
        app.type("ver_code_view", sent);
        app.click("ver_code_complete");
        assertEquals("该手机号已注册", app.toast());
        assertEquals("13800000001", doctor().get("account").getAsString());
    }
}
