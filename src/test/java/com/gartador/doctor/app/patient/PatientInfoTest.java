/*
 * Tests a resident's profile, PatientInfoActivity, and the screens it opens: basic details with an
 * avatar, tags, measure history and report history. Each test signs in and opens the profile the
 * way the residents list does, with a PatientBean that carries only the id and hxId. It then
 * checks both the screen text and the store's patients record. The avatar test finishes the image
 * picker itself with a result, then polls until the upload fills the edit screen's portrait field
 * before it submits.
 */
package com.gartador.doctor.app.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.measure.MeasureHistoryActivity;
import com.gartador.doctor.app.tag.CompileTagActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import stubserver.Store;

/** P6 a resident's profile, P7 editing it with an avatar, P8 tagging, P12 report history. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PatientInfoTest {
    private Store store;
    private AppDriver app;

    @Before
    public void signIn() throws Exception {
        store = AppDriver.server().store;
        AppDriver.signedIn();
        app = new AppDriver();
    }

    /** The profile as the residents list opens it, with the row's resident. */
    private void profile(int patientId, String hxId) {
        // Only id and hxId are set; everything the profile shows beyond them is loaded from the
        // server.
        PatientInfo.PatientBean bean = new PatientInfo.PatientBean();
        bean.setPatientId(patientId);
        bean.setHxId(hxId);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), PatientInfoActivity.class).putExtra("patientInfo", bean));
    }

    private JsonObject resident(String id) {
        return store.find("patients", "patientId", id);
    }

    /**
     * Reads a TextView's text, looked up by its view id name.
     */
    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void showsProfile() {
        profile(104, "p104");
        assertTrue(app.texts().contains("陈明 | 男 | 45岁 | P0104"));
        assertEquals("周芳(配偶)", text("patient_family"));
        assertEquals("暂无", text("tv_sign"));
        // short_tag shows the tag's one-character short label.
        assertEquals("压", ((TextView) app.view("short_tag")).getText().toString());

        // A fresh driver, so the second profile opens in its own launch.
        app = new AppDriver();
        profile(106, "p106");
        assertEquals("糖尿病管理包", text("tv_sign"));
        assertEquals("暂无家庭成员", text("patient_family"));
    }

    @Test
    public void editsDetailsWithAvatar() throws Exception {
        profile(105, "p105");
        app.click("基本信息  >");
        assertEquals("周芳", text("add_member_name"));
        app.type("add_member_name", "周芳华");
        app.type("add_member_idcard", "110105199001010029");
        // Entering the ID card number fills in birthday and sex from it.
        assertEquals("1990-01-01 女", text("add_member_birthday") + " " + text("add_member_sex"));
        app.type("add_member_address", "北京市朝阳区幸福路8号");
        app.type("add_member_fixphone", "01065001234");
        app.type("add_member_allergy", "青霉素");

        app.click("add_member_avatar");
        Activity picker = app.current();
        assertTrue(picker instanceof ImageGridActivity);
        // A small file in the cache dir serves as the chosen photo; its bytes are compared with
        // the uploaded file at the end.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("a photo".getBytes("UTF-8"));
        }
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Finishes the picker with result code 1004 and the item list under extra_result_items,
        // which the edit screen takes as the chosen photo.
        picker.setResult(1004, new Intent().putExtra("extra_result_items", items));
        picker.finish();
        app.settle();
        // Polls up to 100 times, 50 ms apart (about 5 s), until the private portrait field is no
        // longer empty, so the submit below carries the uploaded avatar.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(app.current(), "portrait").equals(""); i++) {
            app.wait(50);
        }

        app.click("提交");
        assertEquals("修改成功", app.toast());
        assertTrue(app.current() instanceof PatientInfoActivity);
        assertTrue(app.texts().contains("周芳华 | 女"));
        // the screens opened next get the edited name
        app.click("patient_measure_layout");
        // The measure screen receives the edited name in its patientName extra.
        assertEquals("周芳华", app.current().getIntent().getStringExtra("patientName"));
        JsonObject p = resident("105");
        // The record holds the ID card, the birthday taken from it, sexy 0 for 女, and the other
        // typed fields in order.
        assertEquals("110105199001010029 1990-01-01 0 北京市朝阳区幸福路8号 01065001234 青霉素",
                p.get("identityCard").getAsString() + " " + p.get("birthday").getAsString() + " " + p.get("sexy").getAsString()
                        + " " + p.get("localAddr").getAsString() + " " + p.get("telphoneUrgent").getAsString() + " "
                        + p.get("hisDrugAllergy").getAsString());
        // The stored portrait is a URL, and reading it must give back the bytes written above.
        try (InputStream in = new URL(p.get("portrait").getAsString()).openStream()) {
            assertEquals("a photo", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void editRules() {
        profile(105, "p105");
        app.click("基本信息  >");
        // Each bad field is cleared before the next one is tried, so every toast comes from a
        // single rule.
        app.type("add_member_fixphone", "1234");
        app.click("提交");
        assertEquals("请输入5-12位固话", app.toast());
        app.type("add_member_fixphone", "");
        app.type("add_member_idcard", "110105199001010028");
        app.click("提交");
        assertEquals("身份证号格式不正确", app.toast());
        app.type("add_member_idcard", "");
        app.type("add_member_name", "");
        app.click("提交");
        assertEquals("请输入姓名", app.toast());
        // another resident's phone is refused by the server, and the screen stays; a name cut off
        // inside an emoji is checked without a crash
        app.type("add_member_name", "周芳\uD83D");
        app.type("add_member_phone", "13900000104");
        app.click("提交");
        assertEquals("该手机号已是其他居民的号码", app.toast());
        // After the refusal, the store still holds 105's original phone.
        assertEquals("13900000105", resident("105").get("telphone").getAsString());

        // a registered resident's filled-in details stay as they are
        app = new AppDriver();
        profile(106, "p106");
        app.click("基本信息  >");
        // For the registered resident 106, name and ID card are locked while the medicare card
        // stays editable.
        assertFalse(app.view("add_member_name").isFocusable());
        assertFalse(app.view("add_member_idcard").isEnabled());
        assertTrue(app.view("add_member_medicare_card").isFocusable());
    }

    @Test
    public void tagsResident() {
        profile(106, "p106");
        app.click("标签");
        assertTrue(app.current() instanceof CompileTagActivity);
        // label_del removes a tag that is present, and tapping 高血压 adds one.
        app.click("label_del");
        app.click("高血压");
        app.click("完成");
        assertEquals("保存成功", app.toast());
        assertTrue(app.current() instanceof PatientInfoActivity);
        assertTrue(app.texts().contains("标签 | 慢 | 压 | 分组"));
        // Both tagIds and labelArray are stored as JSON arrays of strings.
        assertEquals("[\"1\",\"2\"] [\"慢\",\"压\"]", resident("106").get("tagIds") + " " + resident("106").get("labelArray"));

        // taking every tag off sends "-1": no tags
        app.click("标签");
        app.click("label_del");
        app.click("label_del");
        app.click("完成");
        // labelArray ends up as an empty array.
        assertEquals("[]", resident("106").get("labelArray").toString());
    }

    @Test
    public void aFailedLoadOfTheTagsLeavesThemAsTheyAre() {
        // tags the server can't read: loading the resident's tags fails
        resident("104").addProperty("tagIds", "x");
        // Opens the tag screen directly for 104; if it is still open, 完成 is tapped to try a save.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), CompileTagActivity.class).putExtra("patientId", "104"));
        if (app.current() instanceof CompileTagActivity) {
            app.click("完成");
        }
        // However the screen closes, the unreadable tagIds are kept as they were.
        assertFalse(app.current() instanceof CompileTagActivity);
        assertEquals("\"x\"", resident("104").get("tagIds").toString());
    }

    @Test
    public void signsOfAResidentTheServerDoesNotKnow() {
        // PatientCodeActivity opens the profile with the id alone
        app.launch(new Intent(RuntimeEnvironment.getApplication(), PatientInfoActivity.class).putExtra("patientId", "999"));
        // Measure history still opens for an id the server does not have.
        app.click("patient_measure_layout");
        assertTrue(app.current() instanceof MeasureHistoryActivity);
    }

    @Test
    public void showsReportHistory() {
        profile(101, "p101");
        app.click("报告历史  >");
        assertTrue(app.current() instanceof PatientReportHistoryActivity);
        String texts = app.texts();
        assertTrue(texts, texts.contains("张三") && texts.contains("13900000101"));
        // the report centre's reports of the resident, newest first
        assertTrue(texts, texts.indexOf("12月15日") >= 0 && texts.indexOf("12月15日") < texts.indexOf("12月11日"));
        // At least one listed report counts its abnormal items.
        assertTrue(texts, texts.contains("项异常"));
    }
}
