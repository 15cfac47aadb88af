/*
 * Covers smaller screens that the signing flows rely on: a resident's package list and three
 * pickers. Each test starts its own server and sign-in. Every picker's choice is read back from
 * the result intent of the activity that launch returned. A search the server refuses shows the
 * server's message, and the same search then succeeds.
 */
package com.gartador.doctor.app.home.newservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.clinic.SelectServiceTagActivity;
import com.gartador.doctor.app.msg.chat.PatientServicesActivity;
import com.gartador.doctor.app.patient.SelectPatientSingleActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.TagBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The pickers and lists that the sign jobs lean on (most of them opened by nothing in the app yet). */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h1000dp")
public class SignHelperScreensTest {

    @Test
    public void residentsPackagesListTheirItemsWhenTapped() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        // Package ids are joined with semicolons, so this resident holds two packages.
        SignSteps.signed(server, SignSteps.member("101", "张三", "110105196003120017", "", "201;202"));
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), PatientServicesActivity.class).putExtra("patientId", "101"));
        SignSteps.see(app, "基础家庭医生服务包 | 到期时间:");
        SignSteps.see(app, "高血压管理服务包");
        app.click("高血压管理服务包");
        // Tapping a package row expands it to list its items.
        SignSteps.see(app, "血压随访 | 用药调整 | 饮食指导");
        // both rows open: each lists its own package's items
        app.click("基础家庭医生服务包");
        SignSteps.see(app, "健康体检 | 健康咨询 | 用药指导 | ¥0 | 高血压管理服务包 | 血压随访");
    }

    @Test
    public void pickersReturnThePick() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        // Type 1 opens the picker for service groups, titled 选择人群. Saving with nothing chosen
        // gives a prompt, and the chosen tag is returned as a TagBean with id 302.
        Activity tags = app.launch(new Intent(RuntimeEnvironment.getApplication(), SelectServiceTagActivity.class).putExtra("type", 1));
        SignSteps.see(app, "选择人群 | 保存 | 老年人 | 高血压 | 糖尿病");
        app.click("保存");
        SignSteps.toast(app, "请选择服务人群");
        app.click("高血压");
        app.click("保存");
        assertEquals("302", ((TagBean) shadowOf(tags).getResultIntent().getSerializableExtra("tag")).getTagId());

        // The relation picker returns the tapped relation as a plain string extra.
        Activity relation = app.launch(new Intent(RuntimeEnvironment.getApplication(), EmergencyContactActivity.class));
        app.click("母亲");
        app.click("保存");
        assertEquals("母亲", shadowOf(relation).getResultIntent().getStringExtra("relation"));

        Activity resident = app.launch(new Intent(RuntimeEnvironment.getApplication(), SelectPatientSingleActivity.class));
        // a search the server refuses shows its word
        app.refused("查询过于频繁", false, () -> {
            app.type("search_edit", "李");
            app.enter("search_edit");
        });
        assertEquals("查询过于频繁", app.toast());
        app.type("search_edit", "李");
        app.enter("search_edit");
        app.click("李四");
        // The picked resident comes back as a serializable PatientBean whose id is the int 102.
        assertEquals(102, ((PatientInfo.PatientBean) shadowOf(resident).getResultIntent().getSerializableExtra("patient")).getPatientId());
    }
}
