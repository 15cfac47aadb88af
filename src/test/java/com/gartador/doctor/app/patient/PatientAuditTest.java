/*
 * Tests auditing pending sign-ups in PatientAuditActivity and its detail screen. The @Before
 * method starts the server, signs in and opens the audit list, so every test begins on a list
 * where sign-up 71 is pending. audit() reads that sign-up's signAudits record; tests set its
 * status directly to make it look handled elsewhere, then read status and remark back after each
 * action.
 */
package com.gartador.doctor.app.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** P11 audit pending sign-ups: pass, refuse with a remark, one handled meanwhile. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PatientAuditTest {
    private Store store;
    private AppDriver app;

    @Before
    public void audits() throws Exception {
        store = AppDriver.server().store;
        AppDriver.signedIn();
        app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), PatientAuditActivity.class));
    }

    /**
     * Looks the record up afresh on each call, so a status set mid-test and a status written by
     * the app are both seen.
     */
    private JsonObject audit() {
        return store.find("signAudits", "signId", "71");
    }

    @Test
    public void passesSignUp() {
        // The pending row: applicant with family count, service pack, submit time and a pass
        // button.
        assertTrue(app.texts().contains("陈明及家属(2人) | 高血压管理包 | 2026-05-02 10:15:00 | 通过"));
        app.click("陈明及家属(2人)");
        assertTrue(app.current() instanceof PatientAuditDetailActivity);
        assertTrue(app.texts().contains("陈明 | 本人 | 高血压管理包 | 周芳 | 配偶"));
        app.click("同意");
        assertEquals("处理成功", app.toast());
        assertTrue(app.current() instanceof PatientAuditActivity);
        // Once passed, the sign-up leaves the pending list.
        assertTrue(app.texts().contains("暂无数据"));
        JsonObject p = store.find("patients", "patientId", "105");
        // Passing also marks family member 105 as signed, with the pack's name.
        assertEquals("1 高血压管理包", p.get("hasSign").getAsString() + " " + p.get("serviceNames").getAsString());
        // the signings take effect: the service board counts both residents
        assertEquals(2, store.where("signs", g -> g.get("groupId").getAsInt() == 71).size());
        assertTrue(store.find("signGroups", "groupId", "71").get("content").getAsString().contains("<td>周芳</td>"));

        // The passed family now appears under 待建档, next to another resident.
        app.click("待建档");
        assertTrue(app.texts().contains("陈明及家属(2人)"));
        assertTrue(app.texts().contains("刘强"));
    }

    @Test
    public void refusesWithRemark() {
        app.click("陈明及家属(2人)");
        app.click("拒绝");
        // A refusal without a remark is stopped before any request.
        app.click("audit_refused");
        assertEquals("请输入审核意见", app.toast());
        app.type("audit_leave_msg", "身份证照片不清晰");
        app.click("audit_refused");
        assertEquals("处理成功", app.toast());
        // A refusal stores status 3 with its remark, and applicant 104 stays unsigned.
        assertEquals("3 身份证照片不清晰", audit().get("status").getAsString() + " " + audit().get("remark").getAsString());
        assertEquals("0", store.find("patients", "patientId", "104").get("hasSign").getAsString());
    }

    @Test
    public void handledMeanwhile() {
        app.click("陈明及家属(2人)");
        // Set after the detail screen opened, so 同意 is pressed on a sign-up that the server no
        // longer holds as pending.
        audit().addProperty("status", 2);
        app.click("同意");
        // "001": the hint dialog; closing it goes back to a reloaded list
        app.click("custom_close");
        assertTrue(app.current() instanceof PatientAuditActivity);
        assertTrue(app.texts().contains("暂无数据"));

        // the list's own pass button
        audit().addProperty("status", 1);
        // A new driver and launch reload the list with the status back at 1.
        app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), PatientAuditActivity.class));
        app.click("patient_audit_state");
        assertEquals("处理成功", app.toast());
        // Passing from the list stores status 2.
        assertEquals("2", audit().get("status").getAsString());
    }
}
