package com.gartador.doctor.app.home.servicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.home.newservice.QuickAddActivity;
import com.gartador.doctor.app.home.report.MeasureUnscrambleActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/**
 * Service management through the screens: the board, a resident's packages, executing a plain and a measure
 * item, the statistics and the history; a reading's interpretation, the protocol and ending a signing on the
 * paths that run through these screens.
 */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h1000dp")
public class ServiceManagerTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    /** The board from home's 快捷服务 (seeded: one resident a state). */
    private void board() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), QuickAddActivity.class));
        app.click("服务管理");
        app.wait(500);
    }

    /** A resident's packages, as the board's row opens them. */
    private void packages(String patientId) {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ServiceManagerDetailActivity.class)
                .putExtra("patientId", patientId).putExtra("hxId", "p" + patientId));
    }

    /** Counts, the states' tabs, a keyword searched and kept in the history. */
    @Test
    public void boardShowsEachStateAndSearches() {
        board();
        assertTrue(app.texts(), app.texts().contains("服务统计 | 0 | 今日签约 | 4 | 累计签约 | 今日服务 | 3 | 累计服务 | 展开"
                + " | 待处理(1) | 已逾期(1) | 跟进中(1) | 已完成(1) | 何军 | 压 | 私人医生尊享包 | 尚无服务记录 | 已服务(0次) | 完成进度(0%)"));
        app.click("跟进中(1)");
        app.wait(500);
        assertTrue(app.texts(), app.texts().endsWith("刘强 | 糖 | 慢 | 糖尿病管理包 | 最近服务:2026-11-12 10:00:00 | 已服务(2次) | 完成进度(13%)"));
        app.type("search_edit", "高血压");
        app.enter("search_edit");
        assertTrue(app.texts(), app.texts().endsWith("已完成(1) | 暂无数据"));
        assertEquals("高血压", SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "service_search_history", ""));
        app.type("search_edit", "");
        app.enter("search_edit");
        assertTrue(app.texts(), app.texts().contains("刘强"));
        // the filter popup: the seeded residents are all registered
        app.click("layout_super_search");
        app.click("未注册");
        app.click("super_search_sure");
        assertTrue(app.texts(), app.texts().endsWith("已完成(1) | 暂无数据"));
    }

    /** An item executed with advice (required) and a photo; the package's progress follows. */
    @Test
    public void executesAnItemWithAdviceAndAPhoto() throws Exception {
        packages("106");
        assertTrue(app.texts(), app.texts().contains("糖尿病管理包 | 到期时间:2036-04-12 14:00:00 | 服务记录-已服务:2次 | 已完成:12.5%"
                + " | 血糖监测 | (1/12) | 执行 | 饮食指导 | (1/4)"));
        app.click("执行#2");
        app.click("service_execute_submit");
        assertEquals("请输入指导意见", app.toast());
        app.type("service_execute_advice", "控制主食，每餐七分饱");
        AppDriver.photo("meal");
        app.click("contract_photo#1");
        app.click("✓#1");
        app.click("完成(1/5)");
        refusedTwice();
        app.click("service_execute_submit");
        backOnPackages();
        assertEquals("服务成功", app.toast());
        assertTrue(app.texts(), app.texts().contains("服务记录-已服务:3次 | 已完成:18.8% | 血糖监测 | (1/12) | 执行 | 饮食指导 | (2/4)"));
        JsonObject record = last();
        assertEquals("控制主食，每餐七分饱 522", record.get("advise").getAsString() + " " + record.get("serviceItemId").getAsString());
        assertTrue(record.get("adviceDoctorPic").getAsString().startsWith(server.baseUrl().replace("/api/", "/files/")));
        assertEquals(1, record.get("adviceDoctorPic").getAsString().split(",").length);
    }

    /** A refused upload leaves its thread free; a refused record after an upload leaves no link for the next try. */
    private void refusedTwice() throws Exception {
        app.refused("图片过大", false, () -> app.click("service_execute_submit"));
        assertEquals("图片过大", app.toast());
        assertFalse(app.uploadThreadParked());
        app.refused("服务暂停", true, () -> app.click("service_execute_submit"));
        assertEquals("服务暂停", app.toast());
    }

    /** A reading taken on the spot is kept with the record, and the history shows it. */
    @Test
    public void executesAMeasureItemWithItsReadings() throws Exception {
        measure("106", "7.8");
        app.type("symptoms_describe", "口渴多饮");
        app.type("advice_describe", "餐后血糖偏高，减少主食");
        AppDriver.photo("meter");
        app.click("contract_photo#1");
        app.click("✓#1");
        app.click("完成(1/5)");
        refusedTwice();
        app.click("service_execute_submit");
        backOnPackages();
        assertEquals("服务成功", app.toast());
        assertEquals(1, last().get("adviceDoctorPic").getAsString().split(",").length);
        app.click("服务记录  >");
        assertTrue(app.texts(), app.texts().contains("糖尿病管理包 | " + last().get("serviceTime").getAsString()
                + " | 服务项目 | 血糖监测 | 测量结果 | 血糖：7.8mmol/L | 症状描述 | 口渴多饮 | 指导意见 | 餐后血糖偏高，减少主食 | 附件 | 服务医生 | 王医生"));
    }

    /** A measure item whose earlier readings didn't load says so, and a reading taken then still comes back to it. */
    @Test
    public void readingTakenWhenTheEarlierOnesDidNotLoad() {
        packages("106");
        app.unreachable(() -> app.click("执行"));
        assertEquals("服务器异常,请稍后再试", app.toast());
        app.click("测量");
        app.type("measure_glu", "7.8");
        app.click("measure_submit");
        assertEquals("测量成功", app.toast());
        assertTrue(app.current() instanceof ServiceExecuteMeasureActivity);
    }

    /** From the measure item: the reading just taken is interpreted against its range. */
    @Test
    public void interpretsTheReadingJustTaken() {
        measure("106", "7.8");
        app.click("report_more_layout");
        assertTrue(app.current() instanceof MeasureUnscrambleActivity);
        assertTrue(app.texts(), app.texts().contains("姓名：刘强 | 年龄：68岁"));
        assertTrue(app.texts(), app.texts().contains("检测数值 | 7.8mmol/L | 指标判断 | 偏高 | 正常范围 | 3.9-6.1mmol/L"));
    }

    /** The header opens the family statistics; the history lists a resident's records newest first. */
    @Test
    public void statisticsAndHistory() {
        board();
        app.click("service_manager_number_layout1");
        app.click("家医服务  >");
        app.click("累计签约");
        app.wait(500);
        assertTrue(app.texts(), app.texts().contains("孙丽 | 独 | 高血压管理服务包 | 签约时间:2026-05-06 09:00:00 | 刘强 | 糖 | 慢 | 糖尿病管理包"
                + " | 签约时间:2026-04-12 14:00:00 | 马兰 | 基础家庭医生服务包 | 签约时间:2025-10-01 09:00:00"));
        packages("107");
        app.click("服务记录  >");
        assertTrue(app.texts(), app.texts().contains("高血压管理服务包 | 2026-09-10 09:30:00 | 服务项目 | 饮食指导 | 指导意见 | 每日食盐不超过5克"));
    }

    /** From the board: the protocol, then the signing ended; every screen closes and the board follows. */
    @Test
    public void endsASigningFromTheResidentsServices() {
        board();
        app.click("跟进中(1)");
        app.wait(500);
        app.click("刘强");
        app.click("签约协议  >");
        app.click("解约");
        app.click("糖尿病管理包");
        app.click("confirm_complete_btn");
        app.click("sign_protocol_photo");
        app.drag("sign_signature_view", new int[]{20, 40}, new int[]{80, 90}, new int[]{140, 50}, new int[]{200, 110});
        app.click("sign_complete");
        app.wait(3000);
        assertTrue(app.current() instanceof QuickAddActivity);
        assertTrue(app.texts(), app.texts().endsWith("待处理(1) | 已逾期(1) | 跟进中(0) | 已完成(1) | 暂无数据"));
        assertEquals("3", ((TextView) app.view("service_manager_all_sign1")).getText().toString());
        assertEquals(1, server.store.find("signs", "signId", "91").get("delFlag").getAsInt());
    }

    /** Opens the resident's measure item, measures the blood sugar and comes back with it. */
    private void measure(String patientId, String sugar) {
        packages(patientId);
        app.click("执行");
        app.click("测量");
        app.type("measure_glu", sugar);
        app.click("measure_submit");
        assertEquals("测量成功", app.toast());
    }

    /** Lets the photos upload (off the main thread) until the record is saved and the packages are back. */
    private void backOnPackages() {
        app.waitUntil(() -> app.current() instanceof ServiceManagerDetailActivity);
    }

    private JsonObject last() {
        List<JsonObject> records = server.store.where("serviceRecords", r -> r.get("recordId").getAsInt() > 1000);
        return records.get(records.size() - 1);
    }
}
