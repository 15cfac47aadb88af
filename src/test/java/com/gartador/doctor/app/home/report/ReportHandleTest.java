package com.gartador.doctor.app.home.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.home.report_remind.ReportGDPActivity;
import com.gartador.doctor.app.home.report_remind.ReportListFragment;
import com.gartador.doctor.app.home.report_remind.ReportRemindActivity;
import com.gartador.doctor.app.measure.MeasureHistoryActivity;
import com.gartador.doctor.common.BaseActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** Handling a report, its analysis, and the reading of one measured value. */
@RunWith(ServerRunner.class)
public class ReportHandleTest {
    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        app = new AppDriver();
    }

    /** Review the data, call the resident, write description and advice with a phrase and a picture, send. */
    @Test
    public void adviceWithAPictureIsSentAndTheListReloads() throws Exception {
        openReport(0);
        assertEquals("检测项目: 血压 血糖", text("patient_measure_type"));
        assertTrue(app.texts().contains("收缩压 | 152mmHg"));
        app.view("patient_phone").performClick();
        Intent call = shadowOf(app.current()).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:13900000101", call.getDataString());

        app.click("report_add_advice");
        app.click("report_describe_common");
        app.click("2. 头疼头晕");
        app.click("确定");
        app.type("report_advice", "低盐饮食");
        GridView grid = (GridView) app.view("report_describe_grid");
        grid.performItemClick(null, 0, 0);
        app.settle();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "foot.jpg");
        Files.write(photo.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));
        app.choose(photo);
        app.click("完成");
        // opening the editor again and leaving it keeps one picture, not two
        app.click("report_describe_layout");
        app.click("完成");
        assertEquals(1, ((GridView) app.view("report_describe_grid")).getAdapter().getCount());
        // a refused upload leaves its thread free
        app.refused("图片过大", false, () -> app.click("发送报告"));
        assertEquals("图片过大", app.toast());
        assertFalse(app.uploadThreadParked());
        // a report refused after its picture went up: the next send carries only the new link
        app.refused("报告已处理", true, () -> app.click("发送报告"));
        app.click("发送报告");
        for (int i = 0; i < 100 && !(app.current() instanceof ReportRemindActivity); i++) {
            app.wait(50);
        }

        assertEquals("提交医嘱成功", app.toast());
        JsonObject report = server.store.find("reports", "reportId", "5001");
        assertEquals("头疼头晕", report.get("spFeedback").getAsString());
        assertEquals("低盐饮食", report.get("advise").getAsString());
        assertEquals(2, report.get("status").getAsInt());
        assertEquals(1, report.get("feedbackPic").getAsString().split(",").length);
        try (InputStream in = new URL(report.get("feedbackPic").getAsString()).openStream()) {
            assertEquals("photo-bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        openReport(0);
        assertEquals("低盐饮食", text("report_advice"));
        assertEquals(View.GONE, app.view("report_send").getVisibility());
    }

    /** A description the resident sent with a picture: the advice goes out with that picture's link. */
    @Test
    public void adviceKeepsThePictureTheResidentSent() {
        String picture = server.baseUrl().replace("/api/", "/files/") + "chest.jpg";
        JsonObject report = server.store.find("reports", "reportId", "5001");
        report.addProperty("spFeedback", "胸闷");
        report.addProperty("feedbackPic", picture);
        openReport(0);
        app.click("report_add_advice");
        app.type("report_advice", "多休息");
        app.click("完成");
        app.click("发送报告");
        assertEquals("提交医嘱成功", app.toast());
        assertEquals("多休息", report.get("advise").getAsString());
        assertEquals(picture, report.get("feedbackPic").getAsString());
    }

    /** The measure history opens from the report once its resident is loaded; before that the tap does nothing. */
    @Test
    public void historyOpensOnceTheResidentIsLoaded() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportRemindActivity.class));
        app.via("http://127.0.0.1:1/api/", () -> openReport(0));
        app.click("查看测量历史  >");
        assertTrue(app.current() instanceof HealthReportActivity);
        app.back();
        openReport(0);
        app.click("查看测量历史  >");
        assertTrue(app.current() instanceof MeasureHistoryActivity);
    }

    /** The editor and the sender take only a description and an advice; phrases need a choice. */
    @Test
    public void emptyDescriptionOrAdviceGetTheAppsMessages() {
        openReport(0);
        app.click("发送报告");
        assertEquals("请补充医嘱", app.toast());
        app.click("report_add_advice");
        app.click("完成");
        assertEquals("请输入症状描述", app.toast());
        app.type("report_describe", "无症状");
        app.click("完成");
        assertEquals("请输入指导意见", app.toast());
        app.click("report_advice_common");
        app.click("确定");
        assertEquals("请先选择", app.toast());
        assertEquals("", server.store.find("reports", "reportId", "5001").get("advise").getAsString());

        // a report the server doesn't know is told, and the screen is not left blocked
        app.launch(new Intent(RuntimeEnvironment.getApplication(), HealthReportActivity.class).putExtra("reportId", "9999"));
        assertEquals("报告不存在", app.toast());
        assertFalse(((BaseActivity) app.current()).loadingDialog.isShowing());
    }

    /** A resident with no phone: the app asks to complete the contact details. */
    @Test
    public void residentWithoutPhoneIsAskedForContactDetails() {
        server.store.find("patients", "patientId", "102").addProperty("telphone", "");
        openReport(1);
        app.view("patient_phone").performClick();
        app.settle();
        assertTrue(app.texts().contains("该居民尚未留下联系方式，\n快去完善联系方式吧"));
    }

    /** The analysis groups the items by check kind, normal blood-pressure items folded; the report is marked read. */
    @Test
    public void analysisGroupsItemsAndMarksTheReportRead() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportRemindActivity.class));
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnAnalysis).performClick();
        app.settle();

        assertTrue(app.current() instanceof ReportGDPActivity);
        assertTrue(app.texts().contains("血压 | 2026-12-15 08:30 | 收缩压 | 152mmHg | 指标判断 | 偏高 | 参考范围 | 90-139mmHg"));
        RecyclerView groups = (RecyclerView) app.view("recyclerView");
        View pulse = ((android.view.ViewGroup) groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container)).getChildAt(2);
        assertEquals("脉率", ((TextView) pulse.findViewById(R.id.subName)).getText().toString());
        assertEquals(View.GONE, pulse.findViewById(R.id.subContent).getVisibility());
        assertEquals(1, server.store.find("reports", "reportId", "5001").get("status").getAsInt());
    }

    /** A single value out of range is read as high and shown red, with its range and meaning. */
    @Test
    public void oneValueIsReadAgainstItsRange() {
        app.launch(unscramble("3", "sugar", "7.8", "mmol/L"));
        assertEquals("姓名：张三", text("measure_name"));
        assertEquals("检查项目：空腹血糖", text("measure_project"));
        assertEquals("偏高", text("measure_judge"));
        assertEquals(Color.parseColor("#FF5A49"), ((TextView) app.view("measure_judge")).getCurrentTextColor());
        assertEquals("3.9-6.1mmol/L", text("measure_range"));
        assertEquals("7.8mmol/L", text("measure_data"));
        assertEquals(1, ((Spanned) ((TextView) app.view("measure_data")).getText())
                .getSpans(0, 3, ForegroundColorSpan.class).length);
    }

    /** For two values: only the abnormal part is red; an item the server doesn't know gets its message. */
    @Test
    public void pairedValuesColourTheAbnormalPartAndUnknownItemsFail() {
        app.launch(unscramble("0", "sbp", "120/95", "mmHg"));
        assertEquals("收缩压正常，舒张压偏高", text("measure_judge"));
        Spanned data = (Spanned) ((TextView) app.view("measure_data")).getText();
        assertEquals(0, data.getSpans(0, 3, ForegroundColorSpan.class).length);
        assertEquals(1, data.getSpans(4, 6, ForegroundColorSpan.class).length);

        app.launch(unscramble("9", "ua", "400", "μmol/L"));
        assertEquals("暂无该项目的解读", app.toast());
    }

    /** The intent ReportTypeFragment opens the reading with. */
    private static Intent unscramble(String kind, String type, String data, String unit) {
        return new Intent(RuntimeEnvironment.getApplication(), MeasureUnscrambleActivity.class)
                .putExtra("patientId", "101").putExtra("checkKindCode", kind).putExtra("checkTypeCode", type)
                .putExtra("data", data).putExtra("time", "2026-12-15 08:30:00").putExtra("unit", unit);
    }

    private void openReport(int position) {
        if (!(app.current() instanceof ReportRemindActivity)) {
            app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportRemindActivity.class));
        }
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        app.settle();
        assertNotNull(app.view("report_head"));
    }

    private RecyclerView list() {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportListFragment) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        throw new IllegalStateException("no report list");
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
