/*
 * Drives the clinic member screens against the stub server. An administrator opens the team list
 * from the mine tab, reviews the join requests, approves one and refuses the other, and the
 * approved applicant then signs in on a second driver. A second test checks that an already
 * decided request is not applied again, and that a doctor whose stored doctorType is 4 sees no
 * request entry. Each test starts the server and signs in through AppDriver before any screen is
 * launched.
 */
package com.gartador.doctor.app.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.app.clinic.member.ClinicAuditActivity;
import com.gartador.doctor.app.clinic.member.ClinicAuditDetailActivity;
import com.gartador.doctor.app.clinic.member.ClinicMemberActivity;
import com.gartador.doctor.util.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** C5: the administrator sees the team and the join requests, approves one and refuses another. */
@RunWith(ServerRunner.class)
public class ClinicMemberTest {

    @Test
    public void approvedApplicantJoinsAndCanLogIn() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("成员管理");
        // The team tab opens first, and the number after the two tab titles is the pending request
        // count, here 2.
        assertTrue(app.texts().startsWith("团队成员 | 成员申请 | 2 | 王医生 | 李医生"));
        app.click("成员申请");
        app.click("孙医生");
        assertTrue(app.current() instanceof ClinicAuditDetailActivity);
        assertTrue(app.texts().contains("孙医生 | 13700000001 | 全科 | 医师"));
        // After approving, the request list this screen returns to shows a status in place of the
        // action for that row, while the second applicant's row still offers approval.
        app.click("同意");
        assertEquals("处理成功!", app.toast());
        assertTrue(app.texts().contains("孙医生 | 电话:13700000001 | 已同意 | 周医生 | 电话:13700000002 | 同意"));
        app.click("周医生");
        app.click("拒绝");
        // The refusal is followed by backing out to the team list, which now includes the approved
        // applicant and drops the refused one; with no request pending, the count badge is hidden.
        app.back();
        assertTrue(app.current() instanceof ClinicMemberActivity);
        assertTrue(app.texts().contains("王医生 | 李医生 | 高血压、糖尿病 | 擅长慢病管理 | 孙医生"));
        assertFalse(app.texts().contains("周医生"));
        assertEquals(View.GONE, app.view("member_audit_count").getVisibility());

        // the new member logs in with the account and password of the application
        AppDriver phone = new AppDriver();
        // A separate driver starts from the login screen, so it signs in with the applicant's
        // credentials rather than the administrator's.
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        phone.type("login_account_edit", "13700000001");
        phone.type("login_password_edit", "123456");
        phone.click("login_btn");
        // a new doctor is first offered the coupons he can receive
        assertTrue(phone.current() instanceof com.gartador.doctor.app.clinic.coupon.RedPackageActivity);
        phone.back();
        assertTrue(phone.current() instanceof MainActivity);
        phone.click("我的");
        assertEquals("孙医生", DoctorProfileTest.text(phone, "tv_name"));
        assertEquals("青山社区卫生室", DoctorProfileTest.text(phone, "tv_clinic_name"));
        // Both applications have left status 0 after the two decisions, one each.
        assertEquals(2, server.store.where("applications", a -> a.get("status").getAsInt() != 0).size());
    }

    @Test
    public void decidedRequestsStayDecidedAndMembersSeeNoRequests() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        Context c = RuntimeEnvironment.getApplication();
        // The application is marked decided in the store before the detail screen opens, so the
        // approval below meets a request the server already holds as decided.
        server.store.find("applications", "doctorId", "901").addProperty("status", 2);
        AppDriver app = new AppDriver();
        app.launch(new Intent(c, ClinicAuditDetailActivity.class).putExtra("doctorId", "901"));
        app.click("同意");
        assertEquals("该申请已处理", app.toast());
        assertTrue(app.current() instanceof ClinicAuditDetailActivity);
        // The refused approval creates no doctor record for the applicant's account.
        assertEquals(null, server.store.find("doctors", "account", "13700000001"));

        AppDriver list = new AppDriver();
        list.launch(new Intent(c, ClinicAuditActivity.class));
        // The request list leaves out the decided application and shows only the pending one.
        assertEquals("成员申请 | 周医生 | 电话:13700000002 | 同意", list.texts());

        // With doctorType set to 4, the team screen hides its request entry.
        SharedPrefsUtils.putSharedValue(c, "doctorType", 4);
        AppDriver member = new AppDriver();
        member.launch(new Intent(c, ClinicMemberActivity.class));
        assertEquals(View.GONE, member.view("member_audit").getVisibility());
    }
}
