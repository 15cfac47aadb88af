/*
 * Covers the sign-up form and its family-member step against the stub server, from
 * QuickAddActivity on to the confirm, protocol and QR screens. Each missing field is reported one
 * at a time, in a fixed order. A family member's phone is compared with an existing resident
 * record, and packages a person already holds cannot be signed again. Editing a member after the
 * record lookup signs the newly entered person instead. Every test opens the form after sign-in.
 */
package com.gartador.doctor.app.home.newservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.home.newservice.sign.ConfirmServiceActivity;
import com.gartador.doctor.app.home.newservice.sign.SignProtocolActivity;
import com.gartador.doctor.app.home.newservice.sign.SignQrCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The checks the sign-up forms make, locally and at the server, before a signing goes on. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h1000dp")
public class SignRulesTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void openSignForm() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), QuickAddActivity.class));
    }

    @Test
    public void formAsksForEachMissingFieldInTurn() {
        // The checks fire in order: name, phone, id number, id format, then package. Each is met
        // in turn to reach the next.
        app.click("new_complete_btn");
        SignSteps.toast(app, "请输入姓名");
        app.type("new_service_patient_name", "赵六");
        app.click("new_complete_btn");
        SignSteps.toast(app, "请输入电话号码或常用联系人电话");
        app.type("new_service_patient_phone", "13900000201");
        app.click("new_complete_btn");
        SignSteps.toast(app, "请输入身份证号");
        app.type("new_service_patient_idcard", "110105198001010017");
        app.click("new_complete_btn");
        // The first number is rejected as malformed; the one typed next passes and the form moves
        // on to packages.
        SignSteps.toast(app, "身份证号格式不正确");
        app.type("new_service_patient_idcard", "110105198001010016");
        app.click("new_complete_btn");
        SignSteps.toast(app, "请选择服务包");
    }

    @Test
    public void knownResidentKeepsThePackagesAlreadySignedOutOfANewSigning() throws Exception {
        // The resident already holds package 201 before the form picks them.
        SignSteps.signed(server, SignSteps.member("101", "张三", "110105196003120017", "", "201"));
        app.click("new_service_patient_choose");
        app.type("search_edit", "张");
        app.enter("search_edit");
        // The wait lasts until the search result has narrowed to the one match.
        app.waitUntil(() -> app.texts().contains("张三") && !app.texts().contains("李四"));
        app.click("张三");
        app.click("确定");
        SignSteps.see(app, "张三 | 清除 | 选择患者 | 110105196003120017 | 身份证 | 13900000101 | 北京市朝阳区");
        // Ticking the group tag suggests packages; the confirm screen then lists one that the
        // resident does not already hold.
        app.click("老年人");
        app.click("new_complete_btn");

        assertTrue(app.current() instanceof ConfirmServiceActivity);
        SignSteps.see(app, "张三 | 本人 | 私人医生尊享包 | 添加家属");
    }

    @Test
    public void familyMemberIsCheckedAgainstTheResidentsRecord() throws Exception {
        // The spouse's record exists with package 201, so her phone is checked against it.
        SignSteps.signed(server, SignSteps.member("102", "李四", "110105196807210026", "", "201"));
        app.type("new_service_patient_name", "赵六");
        app.type("new_service_patient_phone", "13900000201");
        app.type("new_service_patient_idcard", "110105198001010016");
        app.click("高血压");
        app.click("new_complete_btn");
        // confirm_add_btn opens the family-member step; going on with no relation chosen gives a
        // prompt.
        app.click("confirm_add_btn");
        app.click("add_sign_next");
        SignSteps.toast(app, "请选择家庭关系");
        app.click("new_service_patient_relation_layout");
        app.click("配偶");
        app.type("new_service_patient_name", "李四");
        app.type("new_service_patient_idcard", "110105196807210026");
        app.type("new_service_patient_phone", "13900000999");
        app.click("基础家庭医生服务包(免费)");
        app.click("add_sign_next");
        // The phone does not match the spouse's record, so the step stops there.
        SignSteps.toast(app, "手机号与居民档案不一致");
        app.type("new_service_patient_phone", "13900000102");
        // the first tap finds her record and the package she has; with nothing else ticked the form stays
        app.click("add_sign_next");
        app.click("add_sign_next");
        // The ticked free package is one she already holds, so nothing new is ticked and the form
        // asks for a package.
        SignSteps.toast(app, "请选择服务包");
        app.click("糖尿病管理服务包(收费)");
        app.click("add_sign_next");

        // The confirm screen lists each person with their relation and only the newly signed
        // package.
        SignSteps.see(app, "赵六 | 本人 | 高血压管理服务包 | 李四 | 配偶 | 糖尿病管理服务包");
        app.click("confirm_complete_btn");
        assertTrue(app.current() instanceof SignProtocolActivity);
        app.click("sign_protocol_photo");
        app.click("sign_complete");
        // Completing with no drawn signature and no photo gives a prompt and stays on the
        // protocol.
        SignSteps.toast(app, "请签名或者上传图片");
    }

    @Test
    public void familyMemberChangedAfterTheCheckIsSignedAsTheNewPerson() throws Exception {
        app.type("new_service_patient_name", "赵六");
        app.type("new_service_patient_idcard", "110105198001010016");
        app.type("new_service_patient_phone", "13900000201");
        app.click("高血压");
        app.click("new_complete_btn");
        app.click("confirm_add_btn");
        app.click("new_service_patient_relation_layout");
        app.click("配偶");
        app.type("new_service_patient_name", "李四");
        app.type("new_service_patient_idcard", "110105196807210026");
        app.type("new_service_patient_phone", "13900000102");
        app.click("糖尿病管理服务包(收费)");
        app.click("add_sign_next");   // finds 李四's record
        // the doctor meant someone else
        app.type("new_service_patient_name", "钱七");
        app.type("new_service_patient_idcard", "110105198203150025");
        app.type("new_service_patient_phone", "13900000202");
        app.click("add_sign_next");
        SignSteps.see(app, "赵六 | 本人 | 高血压管理服务包 | 钱七 | 配偶 | 糖尿病管理服务包");
        app.click("confirm_complete_btn");
        app.click("sign_protocol_photo");
        app.drag("sign_signature_view", new int[]{20, 40}, new int[]{80, 90}, new int[]{140, 50}, new int[]{200, 110});
        app.click("sign_complete");
        // A completed signing leads on to the QR screen.
        app.waitUntil(() -> app.current() instanceof SignQrCodeActivity);

        assertEquals("0", server.store.find("patients", "patientId", "102").get("hasSign").getAsString());
        assertEquals("糖尿病管理服务包", server.store.find("patients", "identityCard", "110105198203150025").get("serviceNames").getAsString());
    }

    @Test
    public void idCardPhotoThatCannotBeReadLeavesTheFormToBeTyped() throws Exception {
        // An unreadable id card photo gives a prompt and leaves the name empty for typing.
        app.click("new_service_patient_scan_idcard");
        SignSteps.pickPhoto(app, "idcard.jpg");
        SignSteps.toast(app, "无法识别身份证照片,请手动填写");
        assertEquals("", ((EditText) app.view("new_service_patient_name")).getText().toString());
    }
}
