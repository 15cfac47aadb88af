/*
 * Tests the family screens reached from a resident's profile: listing members, adding one with a
 * relation, removing one and leaving the family. family() opens PatientInfoActivity for a patient
 * and taps 家庭成员. addMember() then picks a relation before searching for a member, and stops short
 * of the final family_add so tests can check the filled form first. familyOf() reads a patient's
 * familyId from the store: equal ids mean the same family, and an empty string means no family.
 */
package com.gartador.doctor.app.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.patient.family.AddFamilyMemberActivity;
import com.gartador.doctor.app.patient.family.PatientFamilyMemberActivity;
import com.gartador.doctor.entity.PatientInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** P10 a resident's family: add a member with a relation, remove one, leave the family. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FamilyTest {
    private Store store;
    private AppDriver app;

    @Before
    public void signIn() throws Exception {
        store = AppDriver.server().store;
        AppDriver.signedIn();
        app = new AppDriver();
    }

    /**
     * Builds the bean as the residents list passes it, with hxId "p" plus the id, and checks that
     * the family screen opened.
     */
    private void family(int patientId) {
        PatientInfo.PatientBean bean = new PatientInfo.PatientBean();
        bean.setPatientId(patientId);
        bean.setHxId("p" + patientId);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), PatientInfoActivity.class).putExtra("patientInfo", bean));
        app.click("家庭成员");
        assertTrue(app.current() instanceof PatientFamilyMemberActivity);
    }

    /**
     * Fills the form without submitting it; enter runs the search, so the matching residents are
     * listed before name is tapped.
     */
    private void addMember(String relation, String search, String name) {
        app.click("添加");
        app.click("family_relation_layout");
        app.click(relation);
        app.click("family_member_layout");
        app.type("search_edit", search);
        app.enter("search_edit");
        app.click(name);
    }

    private String familyOf(String patientId) {
        return store.find("patients", "patientId", patientId).get("familyId").getAsString();
    }

    @Test
    public void addsMember() {
        family(106);
        assertTrue(app.texts().contains("暂无家庭成员"));
        addMember("儿子", "张", "张三");
        assertTrue(app.texts().contains("添加家属 | 关系 | 儿子 | 成员 | 张三"));
        app.click("family_add");
        assertEquals("添加成功", app.toast());
        assertTrue(app.texts().contains("张三 | (儿子) | 男 | 65岁 | 移除 | 退出家庭"));
        // Both residents now share one familyId.
        assertEquals(familyOf("106"), familyOf("101"));

        app.back();
        // The profile's family line shows the member with the relation in brackets.
        assertEquals("张三(儿子)", ((TextView) app.view("patient_family")).getText().toString());
    }

    @Test
    public void addMemberRules() {
        family(106);
        app.click("添加");
        // Missing choices are reported in form order, relation first and then member.
        app.click("family_add");
        assertEquals("请选择关系", app.toast());
        app.click("family_relation_layout");
        app.click("配偶");
        app.click("family_add");
        assertEquals("请选择家属", app.toast());
        // someone of another family is refused
        app.click("family_member_layout");
        app.type("search_edit", "周");
        app.enter("search_edit");
        app.click("周芳");
        app.click("family_add");
        assertEquals("周芳已在其他家庭中", app.toast());
        assertTrue(app.current() instanceof AddFamilyMemberActivity);
        // The refused resident keeps family F104.
        assertEquals("F104", familyOf("105"));
    }

    @Test
    public void removesMemberAndLeaves() {
        family(104);
        assertTrue(app.texts().contains("周芳 | (配偶)"));
        addMember("儿子", "王", "王五");
        app.click("family_add");
        // 移除 asks for confirmation by name, and submit confirms it.
        app.click("移除");
        assertTrue(app.texts().contains("确定将“周芳”移出家庭吗？"));
        app.click("submit");
        assertEquals("删除成功", app.toast());
        assertTrue(app.texts().contains("王五"));
        // The removed member's familyId is emptied, while the newly added 王五 stays.
        assertEquals("", familyOf("105"));

        app.click("退出家庭");
        assertTrue(app.texts().contains("确定退出该家庭吗？"));
        app.click("submit");
        assertEquals("退出成功", app.toast());
        assertTrue(app.current() instanceof PatientInfoActivity);
        // the family left with one resident is gone too
        assertEquals("", familyOf("104") + familyOf("103"));
    }
}
