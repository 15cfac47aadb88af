/*
 * Drives the sign flow through the app screens against a stub server, then reads the server's
 * store to check what was saved. Each test sets up the server and a signed-in state before
 * launching a screen. Steps such as picking a photo, waiting for texts and signing straight at the
 * server come from SignSteps. The three cases cover a new resident with a spouse added from quick
 * add, a known resident opened from the profile whose uploads fail and are refused, and an ID card
 * corrected while it is being typed.
 */
package com.gartador.doctor.app.home.newservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.home.newservice.sign.SignQrCodeActivity;
import com.gartador.doctor.app.home.newservice.sign.SignServiceActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** A doctor signs residents and their families to service packages. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h1000dp")
public class SignServiceTest {

    @Test
    public void signsNewResidentWithFamilyFromQuickAdd() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), QuickAddActivity.class));
        app.type("new_service_patient_name", "赵六");
        app.type("new_service_patient_idcard", "110105198001010016");
        app.type("new_service_patient_phone", "13900000201");
        app.click("高血压");
        app.click("new_complete_btn");
        // confirm_add_btn leads on to adding a family member, filled in below as the spouse; the
        // third test skips it and goes straight to confirm_complete_btn.
        app.click("confirm_add_btn");
        app.click("new_service_patient_relation_layout");
        app.click("配偶");
        app.type("new_service_patient_name", "钱七");
        app.type("new_service_patient_idcard", "110105198203150025");
        app.type("new_service_patient_phone", "13900000202");
        app.click("基础家庭医生服务包(免费)");
        app.click("add_sign_next");
        // The summary lists each member as name, relation and package, in the order they were
        // added.
        SignSteps.see(app, "赵六 | 本人 | 高血压管理服务包 | 钱七 | 配偶 | 基础家庭医生服务包");
        app.click("confirm_complete_btn");
        app.click("sign_protocol_photo");
        // The four points make one stroke across the signature pad, so this sign carries a
        // doctor's autograph.
        app.drag("sign_signature_view", new int[]{20, 40}, new int[]{80, 90}, new int[]{140, 50}, new int[]{200, 110});
        app.click("sign_photo_grid#1");
        SignSteps.pickPhoto(app, "house.jpg");
        app.click("sign_photo_grid#2");
        SignSteps.pickPhoto(app, "card.jpg");
        app.click("sign_complete");
        // The QR code screen opening marks the end of the flow; the store checks below are made
        // only after it.
        app.waitUntil(() -> app.current() instanceof SignQrCodeActivity);

        // Phones are shown with the middle four digits masked, so 13900000201 appears as
        // 139******0201.
        SignSteps.see(app, "赵六 | 139******0201 | 钱七 | 139******0202");
        JsonObject zhao = server.store.find("patients", "identityCard", "110105198001010016");
        // hasSign is stored as the string "1" once signed; the third test expects "0" for an
        // unsigned resident.
        assertEquals("1", zhao.get("hasSign").getAsString());
        assertEquals("高血压管理服务包", zhao.get("serviceNames").getAsString());
        // No sex was typed for the spouse; the stored 女 agrees with the ID card's 17th digit, 2,
        // which is even for a woman under the national ID number rule.
        assertEquals("女", server.store.find("patients", "identityCard", "110105198203150025").get("sexy").getAsString());
        // the signings made here (the seed's have lower ids)
        List<JsonObject> signs = server.store.where("signs", s -> s.get("signId").getAsInt() > 1000);
        assertEquals(2, signs.size());
        // This relies on the store keeping signs in the order they were added, so index 0 is the
        // resident and index 1 the spouse.
        assertEquals("配偶", signs.get(1).get("relation").getAsString());
        // Two picked photos give two comma-separated image links and the drawn stroke gives one
        // autograph link: 2 + 1 = 3.
        assertEquals(3, signs.get(0).get("imgUrl").getAsString().split(",").length + signs.get(0).get("doctorAutograph").getAsString().split(",").length);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void signsAKnownResidentFromTheProfileWithPhotosOnly() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        // Signs resident 103 to service 201 at the server first, so the sign screen opens with one
        // package already signed.
        SignSteps.signed(server, SignSteps.member("103", "王五", "110105195411020037", "", "201"));
        AppDriver app = new AppDriver();
        // as the profile's 立即签约 opens it, with the resident it loaded
        PatientInfo.PatientBean patient = new Gson().fromJson(server.store.find("patients", "patientId", "103"), PatientInfo.PatientBean.class);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), SignServiceActivity.class).putExtra("patientInfo", patient));
        SignSteps.see(app, "王五 | 110105195411020037");
        SignSteps.see(app, "糖尿病管理服务包(收费)");
        // the package already signed stays ticked but is not signed again
        app.click("老年人");
        app.click("糖尿病管理服务包(收费)");
        app.click("add_sign_next");
        SignSteps.see(app, "王五 | 本人 | 糖尿病管理服务包 | 私人医生尊享包 | 添加家属");
        app.click("confirm_complete_btn");
        app.click("sign_protocol_photo");
        app.click("sign_photo_grid#1");
        SignSteps.pickPhoto(app, "card.jpg");
        // an upload that reaches no server, or is refused, is told and frees its thread
        app.unreachable(() -> app.click("sign_complete"));
        assertEquals("服务器异常,请稍后再试", app.toast());
        // False means the failed send left no upload thread waiting; the same is checked after the
        // refusal.
        assertFalse(app.uploadThreadParked());
        app.refused("图片过大", false, () -> app.click("sign_complete"));
        assertEquals("图片过大", app.toast());
        assertFalse(app.uploadThreadParked());
        // a sign refused after the photo went up (a colleague signed 王五 to the package meanwhile, then
        // ended it) can be sent again, with that photo once
        SignSteps.signed(server, SignSteps.member("103", "王五", "110105195411020037", "", "203"));
        app.click("sign_complete");
        // The resend is refused because 203 is now signed at the server, and the toast names the
        // resident and the package.
        app.waitUntil(() -> "王五已签约糖尿病管理服务包".equals(app.toast()));
        assertEquals("王五已签约糖尿病管理服务包", app.toast());
        // Removing the last sign, the one just made for 203, stands for the colleague ending it,
        // so the retry through 完成 can sign the package again.
        JsonArray signs = server.store.list("signs");
        signs.remove(signs.get(signs.size() - 1));
        app.click("完成");
        // No current screen means the sign flow closed after the retry went through.
        app.waitUntil(() -> app.current() == null);

        JsonObject wang = server.store.find("patients", "patientId", "103");
        // The resident's packages now list all three: the one signed beforehand and the two picked
        // on the screen.
        assertEquals("基础家庭医生服务包,糖尿病管理服务包,私人医生尊享包", wang.get("serviceNames").getAsString());
        JsonObject sign = server.store.where("signs", s -> s.get("serviceId").getAsString().equals("203")).get(0);
        // No signature was drawn in this test, so the autograph field is empty.
        assertEquals("", sign.get("doctorAutograph").getAsString());
        // A single link shows the photo was stored once and not uploaded again on the retry.
        assertEquals(1, sign.get("imgUrl").getAsString().split(",").length);
    }

    @Test
    public void correctedIdCardSignsTheNewPersonNotTheResidentFirstTyped() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), QuickAddActivity.class));
        app.type("new_service_patient_name", "赵六");
        app.type("new_service_patient_idcard", "110105195411020037");   // a slip: 王五's
        app.type("new_service_patient_idcard", "110105198001010016");
        app.type("new_service_patient_phone", "13900000201");
        app.click("高血压");
        app.click("new_complete_btn");
        // With no family member added, the flow goes straight from quick add to confirming.
        app.click("confirm_complete_btn");
        app.click("sign_protocol_photo");
        app.drag("sign_signature_view", new int[]{20, 40}, new int[]{80, 90}, new int[]{140, 50}, new int[]{200, 110});
        app.click("sign_complete");
        app.waitUntil(() -> app.current() instanceof SignQrCodeActivity);

        // Resident 103 owns the ID card typed first; it stays unsigned, so the sign follows the
        // corrected card.
        assertEquals("0", server.store.find("patients", "patientId", "103").get("hasSign").getAsString());
        assertEquals("高血压管理服务包", server.store.find("patients", "identityCard", "110105198001010016").get("serviceNames").getAsString());
    }
}
