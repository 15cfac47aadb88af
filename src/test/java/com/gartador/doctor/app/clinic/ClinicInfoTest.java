/*
 * The first test has the administrator edit phone, address, tags and picture from the main screen
 * and checks the screen and the server's "clinics" record, then a refused upload, an unreachable
 * server and emptying the tags. The second test checks that an empty edit is refused, that a
 * member with doctorType 4 sees no edit arrows, and that the server refuses a change sent with a
 * member's token.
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
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import stubserver.StubServer;

/** C4: the clinic's administrator (doctorType 5) edits its information and tags; members only view them. */
@RunWith(ServerRunner.class)
public class ClinicInfoTest {

    @Test
    public void administratorEditsClinic() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        DoctorProfileTest.addPicture();
        AppDriver app = new AppDriver();
        app.launcher();
        // The wait lets the launch screens hand over to the main screen.
        app.wait(1500);
        app.click("我的");
        app.click("诊所信息");
        assertTrue(app.current() instanceof ClinicInfoActivity);

        app.click("clinic_phone_layout");
        // Phone and address share one editor field, saved with "保存".
        app.type("clinic_edit", "010-12345678");
        app.click("保存");
        app.click("clinic_address_layout");
        app.type("clinic_edit", "北京市朝阳区青山路9号");
        app.click("保存");
        app.click("clinic_tag_layout");
        app.click("中医理疗");
        app.click("label_del");
        app.click("完成");
        app.click("clinic_avatar");
        DoctorProfileTest.pickPicture(app);
        assertEquals("修改成功", app.toast());
        // After the tap and the deletion, the tag row shows "中医理疗" alone.
        assertTrue(app.texts().contains("诊所标签 | 中医理疗 | 诊所简介"));
        assertEquals("010-12345678", DoctorProfileTest.text(app, "clinic_phone"));

        // The server's clinic record is found by the institute id "1".
        JsonObject clinic = server.store.find("clinics", "instituteId", "1");
        assertEquals("010-12345678", clinic.get("phone").getAsString());
        assertEquals("北京市朝阳区青山路9号", clinic.get("addr").getAsString());
        // The tag's id is stored beside its name.
        assertEquals("502", clinic.get("institutionTagId").getAsString());
        assertEquals("中医理疗", clinic.get("institutionTagName").getAsString());
        // Reading at least one byte from the portrait URL shows the uploaded picture is served.
        assertTrue(new URL(clinic.get("portrait").getAsString()).openStream().read() >= 0);

        // a refused upload shows the server's word and leaves its thread free
        app.click("clinic_avatar");
        app.refused("图片过大", false, () -> DoctorProfileTest.pickPicture(app));
        assertEquals("图片过大", app.toast());
        // After the refusal the upload thread is not left parked.
        assertFalse(app.uploadThreadParked());
        // one that reaches no server is told and ends its dialog
        app.click("clinic_avatar");
        app.unreachable(() -> DoctorProfileTest.pickPicture(app));
        assertEquals("服务器异常,请稍后再试", app.toast());
        // The loading dialog is closed after the failed upload.
        assertFalse(((BaseActivity) app.current()).loadingDialog.isShowing());

        // with every tag removed the row shows none, and a tag added later shows again
        app.click("clinic_tag_layout");
        // Deleting the only tag leaves the row with no tag text.
        app.click("label_del");
        app.click("完成");
        assertFalse(app.texts().contains("中医理疗"));
        app.click("clinic_tag_layout");
        app.click("中医理疗");
        app.click("完成");
        assertTrue(app.texts().contains("诊所标签 | 中医理疗 | 诊所简介"));
    }

    @Test
    public void emptyFieldIsRefusedAndMembersOnlyView() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        Context c = RuntimeEnvironment.getApplication();
        AppDriver app = new AppDriver();
        // Type 0 edits the clinic's name, as the final check on instituteName shows.
        app.launch(new Intent(c, CompileClinicInfoActivity.class).putExtra("type", 0));
        app.click("保存");
        assertEquals("请输入您要修改的内容", app.toast());

        // an ordinary member sees the clinic without the edit arrows, and the rows open nothing
        SharedPrefsUtils.putSharedValue(c, "doctorType", 4);
        AppDriver member = new AppDriver();
        member.launch(new Intent(c, ClinicInfoActivity.class));
        assertEquals("青山社区卫生室", DoctorProfileTest.text(member, "clinic_name"));
        assertEquals(View.GONE, member.view("right2").getVisibility());
        member.click("clinic_phone_layout");
        // The row tap opens no editor, so the info screen stays current.
        assertTrue(member.current() instanceof ClinicInfoActivity);

        // and the server takes no change from a member
        SharedPrefsUtils.putSharedValue(c, "tokenId", server.store.login(server.store.find("doctors", "doctorId", "2")));
        app.type("clinic_edit", "新名称");
        app.click("保存");
        assertEquals("仅机构管理员可操作", app.toast());
        // The institute's name on the server is unchanged after the refusal.
        assertFalse(server.store.find("institutes", "instituteId", "1").get("instituteName").getAsString().equals("新名称"));
    }
}
