/*
 * Exercises the clinic's package picker and the family-doctor package list against the stub
 * server. There is no @Before, so each test starts its own server, signs in and launches its
 * screen. SignSteps checks the visible texts (see), toasts (toast) and lets animations run
 * (frames). The picker's choice is read back as the result intent's "service" extra, a list of
 * ClinicPackageServiceInfo. The class runs on a tall h1000dp screen so that more rows are laid out
 * at once.
 */
package com.gartador.doctor.app.home.newservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.clinic.serviceManager.SelectServicePageActivity;
import com.gartador.doctor.app.mine.FamilyServiceActivity;
import com.gartador.doctor.entity.ClinicPackageServiceInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** The clinic's packages, to recommend by tag and keyword, and its family-doctor packages. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h1000dp")
public class ServicePackagesTest {

    @Test
    @Config(qualifiers = "h1400dp")
    public void picksAPackageToRecommendByKeywordAndTag() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        Activity screen = app.launch(new Intent(RuntimeEnvironment.getApplication(), SelectServicePageActivity.class));
        SignSteps.see(app, "全部 | 老年人 | 高血压 | 糖尿病 | 高血压管理包 | 慢 | 血压随访、用药指导 | ¥120 | 10% | 糖尿病管理包 | 血糖监测、饮食指导 | ¥150 | 基础家庭医生服务包");
        // Typing alone does not search. The IME search action is fired on the field, and the wait
        // lasts until the basic package drops out, which marks the filtered list as arrived.
        app.type("search_edit", "血");
        ((EditText) app.view("search_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitUntil(() -> !app.texts().contains("基础家庭医生服务包"));
        // The screen texts are passed as the message, so a failure prints what was shown.
        assertTrue(app.texts(), app.texts().endsWith("血 | 全部 | 老年人 | 高血压 | 糖尿病 | 高血压管理包 | 慢 | 血压随访、用药指导 | ¥120 | 10% | 糖尿病管理包 | 血糖监测、饮食指导 | ¥150"
                + " | 高血压管理服务包 | 压 | 血压随访、用药调整、饮食指导 | 20% | 糖尿病管理服务包 | 糖 | 血糖检测、并发症筛查 | 25% | 完成"));
        // Complete with nothing ticked gives a prompt; img_type_layout then ticks the first
        // package row.
        app.click("btn_complete");
        SignSteps.toast(app, "请选择您要推荐的服务包");
        app.click("img_type_layout");
        app.click("btn_complete");

        List<?> picked = (List<?>) shadowOf(screen).getResultIntent().getSerializableExtra("service");
        assertEquals("高血压管理包", ((ClinicPackageServiceInfo) picked.get(0)).getName());
        // A fresh launch of the picker; the tab switch is animated, so frames lets it settle
        // before the texts are read.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), SelectServicePageActivity.class));
        app.click("糖尿病");
        SignSteps.frames(app);
        assertTrue(app.texts(), app.texts().endsWith("糖尿病 | 糖尿病管理服务包 | 糖 | 血糖检测、并发症筛查 | ¥150 | 25% | 完成"));
    }

    @Test
    public void aPickOnATagTabIsReturned() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        Activity screen = app.launch(new Intent(RuntimeEnvironment.getApplication(), SelectServicePageActivity.class));
        app.click("糖尿病");
        SignSteps.frames(app);
        app.click("img_type_layout");
        app.click("btn_complete");
        List<?> picked = (List<?>) shadowOf(screen).getResultIntent().getSerializableExtra("service");
        assertEquals("糖尿病管理服务包", ((ClinicPackageServiceInfo) picked.get(0)).getName());
    }

    @Test
    public void aClinicWithoutPackageTagsIsPromptedToPick() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        // the clinic has no package tags (tagType 3): the screen has no tabs
        for (JsonObject tag : server.store.where("tags", t -> t.has("tagType") && t.get("tagType").getAsInt() == 3)) {
            server.store.list("tags").remove(tag);
        }
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), SelectServicePageActivity.class));
        app.click("btn_complete");
        SignSteps.toast(app, "请选择您要推荐的服务包");
        // After the prompt the picker stays open rather than returning an empty pick.
        assertTrue(app.current() instanceof SelectServicePageActivity);
    }

    @Test
    public void showsFamilyDoctorPackagesAndTheirItems() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        // The resident holds package 202, which the list counts among its signed residents.
        SignSteps.signed(server, SignSteps.member("101", "张三", "110105196003120017", "", "202"));
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), FamilyServiceActivity.class));
        // the screen shows each text once: the packages 51 and 52 come first
        SignSteps.see(app, "高血压管理包 | 高血压居民的慢病签约 | 暂无患者签约 | 120.0元 | 糖尿病管理包 | 糖尿病居民的慢病签约 | 1人已签约 | 150.0元"
                + " | 基础家庭医生服务包 | 签约居民的基本公共卫生服务 | 0.0元 | 高血压管理服务包 | 高血压居民的随访管理 | 2人已签约");
        assertFalse(app.texts(), app.texts().contains("私人医生尊享包"));
        // Opening a package shows its price as 120.0(120.0) and lists its items.
        app.click("高血压管理包");
        SignSteps.see(app, "高血压管理包 | 120.0(120.0) | 血压随访 | 用药指导");
    }
}
