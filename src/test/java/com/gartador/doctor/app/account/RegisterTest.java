package com.gartador.doctor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A doctor applies to register and waits for the review. */
@RunWith(ServerRunner.class)
public class RegisterTest {

    @Test
    public void applicationEndsUnderReviewAndTheServerHoldsIt() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        app.click("注册账号");
        app.type("edPhone", "13800000009");
        app.click("btnCode");
        app.type("edCode", server.store.smsCodes.get("13800000009"));
        app.type("edPwd", "abc123");
        // Phone, code and password alone leave Next disabled; ticking the agreement box enables
        // it.
        assertFalse(app.view("btnNext").isEnabled());
        app.click("checkBox");
        app.click("btnNext");
        assertTrue(app.current() instanceof RegisterNextActivity);

        // Each row opens an editor; title_complete saves the entry and returns to the form.
        app.click("llName");
        app.type("edit_info", "赵医生");
        app.click("title_complete");
        app.click("llHospital");
        app.type("edit_info", "河边卫生室");
        app.click("title_complete");
        // The type is picked from a list; "卫生室" is stored as doctorType "0", as checked below.
        app.click("llType");
        app.click("卫生室");
        app.click("title_complete");
        app.click("llAddress");
        // The region is chosen by province, city and district, each tap loading the next level of
        // areas.
        app.click("address_layout");
        app.click("北京市");
        app.click("市辖区");
        app.click("朝阳区");
        app.type("address_detail", "建国路1号");
        app.click("title_complete");
        // The region labels are joined by spaces and the detail address follows with no space.
        assertTrue(app.texts(), app.texts().contains("北京市 市辖区 朝阳区建国路1号"));
        app.click("btnApply");

        assertTrue(app.current() instanceof VerifyingActivity);
        assertTrue(app.texts().contains("正在审核中"));
        // The server keeps the application in "applications", found here by its phone.
        JsonObject application = server.store.find("applications", "telphone", "13800000009");
        assertEquals("赵医生", application.get("name").getAsString());
        assertEquals("河边卫生室", application.get("clinic").getAsString());
        assertEquals("0", application.get("doctorType").getAsString());
        assertEquals("110105", application.get("areaId").getAsString());
        assertEquals("北京市 市辖区 朝阳区建国路1号", application.get("detailAddress").getAsString());
    }

    @Test
    public void aFailedAreaLoadAddsNoLabelToTheRegion() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterAddressActivity.class));
        app.click("address_layout");
        // a row the stand-in can't filter: the next area request fails
        JsonObject bad = new JsonObject();
        bad.addProperty("id", 99);
        server.store.list("areas").add(bad);
        app.click("北京市");
        // The failed load shows the connection toast; with the row removed, the same province can
        // be tapped again.
        assertEquals("服务器连接异常,请稍后重试", app.toast());
        server.store.list("areas").remove(bad);
        app.click("北京市");
        app.click("市辖区");
        app.click("朝阳区");
        // Exactly three labels show, so the failed tap left no extra "北京市".
        assertEquals("北京市 市辖区 朝阳区", ((TextView) app.view("address_region")).getText().toString());
    }

    @Test
    public void aRegisteredPhoneGetsNoCodeAndAWrongCodeStopsTheApplication() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        app.type("edPhone", "13800000001");
        app.click("btnCode");
        assertEquals("该手机号已注册", app.toast());
        // A registered phone gets no code at all: the store holds none.
        assertTrue(server.store.smsCodes.isEmpty());

        app.type("edPhone", "13800000009");
        app.click("btnCode");
        app.type("edCode", server.store.smsCodes.get("13800000009") + "1");
        app.type("edPwd", "abc123");
        app.click("checkBox");
        app.click("btnNext");
        assertEquals("验证码错误", app.toast());
        // The wrong code is refused at Next and the register screen stays.
        assertTrue(app.current() instanceof RegisterActivity);
    }
}
