/*
 * Drives the add-resident screen, AddPatientTypeActivity, through adding by hand, by account and
 * from phone contacts, and checks what each path stores on the server. signIn takes the server's
 * store and signs in before each test. addScreen opens the add screen, and residents() counts the
 * store's patients of institute 1; that count is 11 at the start, as handFormRules shows. A hand
 * entry is validated on the screen before any request, and a new resident then lands on
 * PatientCodeActivity with its code. Screen size is fixed by the Config qualifiers, so which rows
 * are on screen does not change between runs.
 */
package com.gartador.doctor.app.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.PhoneContacts;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.patient.addpatient.AddPatientByContactActivity;
import com.gartador.doctor.app.patient.addpatient.AddPatientTypeActivity;
import com.gartador.doctor.app.patient.family.AddFamilyMemberActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** P3 add a resident by hand, P4 by account, P5 from the phone's contacts. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddPatientTest {
    /**
     * The server's store, read directly to check the patients records.
     */
    private Store store;
    private AppDriver app;

    @Before
    public void signIn() throws Exception {
        store = AppDriver.server().store;
        AppDriver.signedIn();
        app = new AppDriver();
    }

    private Activity addScreen() {
        return app.launch(new Intent(RuntimeEnvironment.getApplication(), AddPatientTypeActivity.class));
    }

    /**
     * Counts the patients whose instituteId is 1; tests compare it before and after an action to
     * show that nothing was stored twice.
     */
    private int residents() {
        return store.where("patients", p -> p.get("instituteId").getAsInt() == 1).size();
    }

    @Test
    public void addsByHandToTheCodeCard() {
        addScreen();
        app.type("hand_name", "钱悦");
        app.click("女");
        app.type("hand_age", "30");
        app.type("hand_account", "13900000401");
        app.click("hand_add");
        assertTrue(app.current() instanceof PatientCodeActivity);
        JsonObject p = store.find("patients", "telphone", "13900000401");
        assertTrue(app.texts(), app.texts().contains("钱悦 | " + p.get("code").getAsString()));
        // The stored record has sexy 0 for the 女 chosen above, age as a number, and
        // isBindingAccount 1.
        assertEquals("钱悦 0 30 1", p.get("name").getAsString() + " " + p.get("sexy").getAsString() + " "
                + p.get("age").getAsInt() + " " + p.get("isBindingAccount").getAsString());

        // 完善信息 goes from the code card to the profile, which shows the same code.
        app.click("完善信息");
        assertTrue(app.current() instanceof PatientInfoActivity);
        assertTrue(app.texts().contains("钱悦 | 女 | 30岁 | " + p.get("code").getAsString()));
    }

    @Test
    public void handFormRules() {
        addScreen();
        // Errors come one per submit, in form order: name, name length, age, phone.
        app.click("hand_add");
        assertEquals("请输入姓名", app.toast());
        app.type("hand_name", "孙");
        app.click("hand_add");
        assertEquals("姓名长度需在2-6位之间", app.toast());
        app.type("hand_name", "钱悦");
        app.click("hand_add");
        assertEquals("请输入年龄", app.toast());
        // The age field drops non-digits as they are typed, so 3x0 is kept as 30.
        app.type("hand_age", "3x0");
        assertEquals("30", ((android.widget.EditText) app.view("hand_age")).getText().toString());
        app.type("hand_account", "1390000");
        app.click("hand_add");
        assertEquals("请输入正确的电话号码", app.toast());
        // None of the refused submits reached the server.
        assertEquals(11, residents());

        // a suggested resident already on the list: "006" counts as added, nothing is stored twice
        app.type("hand_name", "张");
        // Typing 张 suggests existing residents, and picking 张三 fills the phone number from that
        // record.
        app.click("张三");
        assertEquals("13900000101", ((android.widget.EditText) app.view("hand_account")).getText().toString());
        app.click("hand_add");
        assertEquals("添加成功", app.toast());
        assertTrue(app.current() instanceof AddPatientTypeActivity);
        assertEquals(11, residents());
    }

    @Test
    public void addsByAccount() {
        addScreen();
        app.click("搜索添加");
        // Lets the 搜索添加 page settle before its fields are typed into.
        app.wait(500);
        app.type("search_name", "赵敏");
        app.click("search_add");
        assertEquals("请输入账号", app.toast());
        // a registered account: added, and the screen closes
        app.type("search_account", "13900000201");
        app.click("search_add");
        assertEquals("添加成功", app.toast());
        // The account is stored once, as a registered resident of institute 1.
        assertEquals(1, store.where("patients", p -> p.get("telphone").getAsString().equals("13900000201")
                && p.get("instituteId").getAsInt() == 1 && p.get("isRegist").getAsInt() == 1).size());

        // an unregistered one: the code card to register with
        app = new AppDriver();
        addScreen();
        app.click("搜索添加");
        app.wait(500);
        app.type("search_name", "钱多");
        app.type("search_account", "13900000402");
        app.click("search_add");
        assertTrue(app.current() instanceof PatientCodeActivity);
        assertTrue(app.texts().contains("钱多"));
    }

    @Test
    public void returnsTheNewResidentToThePicker() {
        // Opened as the family-member picker for patient 106; 新增 there leads into the hand form.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), AddFamilyMemberActivity.class).putExtra("patientId", "106"));
        app.click("family_member_layout");
        app.click("新增");
        app.type("hand_name", "钱悦");
        app.type("hand_age", "30");
        app.click("hand_add");
        assertEquals("添加成功", app.toast());
        // After the add, the flow returns to the picker, which lists the new resident.
        assertTrue(app.current() instanceof AddFamilyMemberActivity);
        assertTrue(app.texts().contains("钱悦"));
    }

    @Test
    public void importsPhoneContacts() {
        // Contacts with a spaced and dashed number, a Latin name, a short landline, and a number
        // that already belongs to a resident.
        PhoneContacts.add("王小明", "139-1111 2222");
        PhoneContacts.add("Amy", "13911113333");
        PhoneContacts.add("座机", "010-6500");
        PhoneContacts.add("张三", "13900000101");
        addScreen();
        app.click("tv_enter_contract");
        assertTrue(app.current() instanceof AddPatientByContactActivity);
        // Contacts are grouped under their initial letter, and numbers are shown as digits only.
        assertTrue(app.texts().contains("A | Amy | 13911113333 | 添加 | W | 王小明 | 13911112222 | Z | 张三 | 13900000101"));
        // The landline contact is not listed.
        assertTrue(!app.texts().contains("座机"));

        app.type("search_edit", "王");
        // With the list narrowed to 王, the only 添加 on screen belongs to 王小明.
        app.click("添加");
        assertTrue(app.texts().contains("王小明 | 13911112222 | 已添加"));
        JsonObject p = store.find("patients", "telphone", "13911112222");
        assertNotNull(p);
        // An imported contact is stored with isAddressBook 1.
        assertEquals("王小明 1", p.get("name").getAsString() + " " + p.get("isAddressBook").getAsString());

        // Clearing the search brings back the whole list.
        app.type("search_edit", "");
        assertTrue(app.texts().contains("Amy"));
        app.type("search_edit", "张");
        app.click("添加");
        // 张三 is refused as already added, so the count rises only by the one import, from 11 to
        // 12.
        assertEquals("该居民已添加", app.toast());
        assertEquals(12, residents());
    }
}
