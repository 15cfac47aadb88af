package com.gartador.doctor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A forgotten password is reset with an SMS code. */
@RunWith(ServerRunner.class)
public class ForgotPwdTest {

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        app.type("login_account_edit", "13800000001");
        app.click("忘记密码");
        // The account typed on login is carried over to the reset screen.
        assertTrue(app.texts().contains("13800000001"));
        app.click("forgot_code_btn");
        // The code exists in the store only after the send button was clicked.
        app.type("forgot_code", server.store.smsCodes.get("13800000001"));
        app.type("forgot_password", "654321");
        app.click("forgot_submit");

        assertTrue(app.current() instanceof LoginActivity);
        assertEquals("密码重置成功", app.toast());
        assertTrue(app.texts().contains("13800000001 | 清除 | 密码 | 654321"));
        app.type("login_password_edit", "123456");
        app.click("login_btn");
        assertEquals("密码错误", app.toast());
        app.type("login_password_edit", "654321");
        app.click("login_btn");
        // As in LoginTest, a login first lands on the red packet screen; back closes it.
        app.back();
        assertTrue(app.current() instanceof MainActivity);
    }
}
