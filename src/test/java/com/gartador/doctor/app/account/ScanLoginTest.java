/*
 * A signed-in doctor scans two web-login codes from the home screen, approving the first and
 * refusing the second. The scanned text becomes the record's bizId on the server, so each decision
 * is found in "scanLogins" by that text and checked for allowLogin and doctorId.
 */
package com.gartador.doctor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A web login shown as a QR code is approved or refused from the home scan. */
@RunWith(ServerRunner.class)
public class ScanLoginTest {

    @Test
    public void approveAndRefuseAreRecorded() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.click("clinic_scan");
        // scan hands the code text to the app as if the camera had read it.
        app.scan("3f2a9c1e-7b4d-4e8a-9f10-2c6d8e4b7a51");
        assertTrue(app.current() instanceof ScanLoginActivity);
        app.click("确认登录");
        assertEquals("操作成功了", app.toast());
        // Either decision returns to the main screen.
        assertTrue(app.current() instanceof MainActivity);

        app.click("clinic_scan");
        app.scan("9c21d0b4-5e6f-4a7b-8c9d-0e1f2a3b4c5d");
        app.click("取消登录");
        assertTrue(app.current() instanceof MainActivity);

        // Each decision adds one record, two in all.
        assertEquals(2, server.store.list("scanLogins").size());
        JsonObject approved = server.store.find("scanLogins", "bizId", "3f2a9c1e-7b4d-4e8a-9f10-2c6d8e4b7a51");
        // An approval is stored as allowLogin 0 with the signed-in doctor's id 1; a refusal below
        // is stored as 1.
        assertEquals(0, approved.get("allowLogin").getAsInt());
        assertEquals(1, approved.get("doctorId").getAsInt());
        assertEquals(1, server.store.find("scanLogins", "bizId", "9c21d0b4-5e6f-4a7b-8c9d-0e1f2a3b4c5d").get("allowLogin").getAsInt());
    }
}
