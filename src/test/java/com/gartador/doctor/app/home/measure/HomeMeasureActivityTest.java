/*
 * Drives the vitals screen through AppDriver against the stub server. Each test picks a resident
 * through the search picker, types into fields of a RecyclerView of measure rows and presses
 * complete. It then reads back toasts, cleared fields and records in the server's measureRecords
 * store. Lower rows are brought into view with scrollTo before typing, and field reads a row's
 * EditText by adapter position. The BLE test registers fake meters on the BleManager singleton and
 * pushes notification bytes built by bytes(), then checks the values written into the rows.
 */
package com.gartador.doctor.app.home.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** Me1: a resident's vitals at the clinic, checked by the app's ranges and stored by the server; the BLE meters. */
@RunWith(ServerRunner.class)
public class HomeMeasureActivityTest {
    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        app = new AppDriver();
        // Every test starts on the measure screen with a signed-in doctor and no resident chosen.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), HomeMeasureActivity.class));
    }

    @Test
    public void vitalsAreStoredForTheResident() {
        // The resident picker is a search: type part of a name, press enter, then tap the match.
        app.click("measure_select_patient");
        app.type("search_edit", "李");
        app.enter("search_edit");
        app.click("李四");
        app.type("measure_sp", "150");
        app.type("measure_dp", "95");
        app.type("measure_hr", "80");
        // The glucose field sits in row 1, so the screen is scrolled to it before typing.
        scrollTo(1);
        app.type("measure_glu", "7.2");
        app.click("餐后");
        app.type("measure_temp", "36.8");
        app.click("measure_complete_btn");

        assertEquals("保存成功", app.toast());
        assertEquals("", ((EditText) app.view("measure_sp")).getText().toString());
        // One save yields three records for resident 102 with source "1": blood pressure with
        // heart rate, then glucose, then temperature, in that order.
        List<JsonObject> saved = server.store.where("measureRecords", r -> r.get("patientId").getAsInt() == 102
                && r.get("source").getAsString().equals("1") && r.get("recordId").getAsInt() > 1000);
        assertEquals(3, saved.size());
        // Each reading is stored as an item with its code, its value as a string and checkMode
        // "0"; systolic, diastolic and heart rate share one record.
        assertEquals("[{\"code\":\"sbp\",\"value\":\"150\",\"checkMode\":\"0\"},{\"code\":\"dbp\",\"value\":\"95\",\"checkMode\":\"0\"},"
                + "{\"code\":\"blood_pr\",\"value\":\"80\",\"checkMode\":\"0\"}]", saved.get(0).get("items").toString());
        // With 餐后 chosen the glucose code is sugar_pbg; the redrawn-row test below saves plain
        // sugar.
        assertEquals("sugar_pbg", saved.get(1).getAsJsonArray("items").get(0).getAsJsonObject().get("code").getAsString());
        assertEquals("36.8", saved.get(2).getAsJsonArray("items").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void rangeChecksStopTheSave() {
        // The count is taken first, so the equal count at the end shows that no refused save
        // reached the server.
        int before = server.store.list("measureRecords").size();
        app.click("measure_complete_btn");
        // The checks fire in a fixed order: resident chosen, any item filled, diastolic paired
        // with systolic, then the ranges for systolic, glucose and temperature.
        assertEquals("请选择居民", app.toast());
        app.click("measure_select_patient");
        app.type("search_edit", "张");
        app.enter("search_edit");
        app.click("张三");
        app.click("measure_complete_btn");
        assertEquals("请输入已完成的测量项目", app.toast());
        app.type("measure_sp", "120");
        app.click("measure_complete_btn");
        assertEquals("请输入舒张压", app.toast());
        // 300 is above the systolic range of 61 to 280, so the save stops at that check even
        // though diastolic is now filled.
        app.type("measure_sp", "300");
        app.type("measure_dp", "80");
        app.click("measure_complete_btn");
        assertEquals("收缩压范围：61-280mmHg，请正确输入", app.toast());
        app.type("measure_sp", "120");
        // 40 is above the glucose range of 1.1 to 33.3 mmol/L.
        app.type("measure_glu", "40");
        app.click("measure_complete_btn");
        assertEquals("血糖范围：1.1-33.3mmol/L，请正确输入", app.toast());
        // Glucose is cleared so the next save gets past the glucose check and reaches the
        // temperature check; 45 is above 30 to 42.
        app.type("measure_glu", "");
        app.type("measure_temp", "45");
        app.click("measure_complete_btn");
        assertEquals("体温范围：30-42℃，请正确输入", app.toast());
        assertEquals(before, server.store.list("measureRecords").size());
    }

    @Test
    public void aRedrawnGlucoseRowShowsAndSavesBeforeMeal() {
        app.click("measure_select_patient");
        app.type("search_edit", "李");
        app.enter("search_edit");
        app.click("李四");
        scrollTo(1);
        app.type("measure_glu", "7.2");
        app.click("餐后");
        // opening the row's details draws it again, on 餐前
        app.click("展开详情");
        // The redraw resets the meal choice to before-meal, and the save that follows stores code
        // sugar rather than sugar_pbg.
        assertTrue(((RadioButton) app.view("measure_meal_before")).isChecked());
        app.click("measure_complete_btn");

        assertEquals("保存成功", app.toast());
        List<JsonObject> saved = server.store.where("measureRecords", r -> r.get("patientId").getAsInt() == 102 && r.get("recordId").getAsInt() > 1000);
        assertEquals("sugar", saved.get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void aLoneDotIsNoReading() {
        app.click("measure_select_patient");
        app.type("search_edit", "李");
        app.enter("search_edit");
        app.click("李四");
        scrollTo(1);
        // A lone dot in glucose and temperature counts as no reading, so the screen asks for a
        // completed item instead of showing a range error.
        app.type("measure_glu", ".");
        scrollTo(2);
        app.type("measure_temp", ".");
        app.click("measure_complete_btn");
        assertEquals("请输入已完成的测量项目", app.toast());
    }

    @Test
    public void bleMetersShowTheirReadings() {
        // The two fake meters are registered by name and address; the notifications below are
        // delivered to these same addresses.
        com.clj.fastble.BleManager.getInstance().registerDevice("KS-WBC01", "AA:BB:CC:00:00:01");
        com.clj.fastble.BleManager.getInstance().registerDevice("DS100A01", "AA:BB:CC:00:00:02");
        scrollTo(3);
        app.click("measure_auto#1");
        assertEquals("正在扫描蓝牙设备", app.toast());
        // The scan runs for a while before connecting, so the clock is advanced 10 seconds.
        app.wait(10000);
        assertEquals("正在连接蓝牙设备...", app.toast());
        com.clj.fastble.BleManager.getInstance().deliverNotification("AA:BB:CC:00:00:01", bytes("A555000000000000028A00000000000000000000"));
        app.settle();
        assertEquals("接收到白细胞测量结果", app.toast());
        com.clj.fastble.BleManager.getInstance().deliverNotification("AA:BB:CC:00:00:02",
                bytes("AA5AA500000000000000000000000000007D0000380001E0000078000032000122"));
        app.settle();
        assertEquals("接收到血脂测量结果", app.toast());
        // The white-cell reading lands in row 3's measure_temp field, and the lipid results fill
        // row 4's fields.
        assertEquals("6.5", field(3, R.id.measure_temp));
        assertEquals("4.8", field(4, R.id.measure_bf_1));
        assertEquals("1.25", field(4, R.id.measure_bf_3));
        assertEquals("2.84", field(4, R.id.measure_bf_7));
        assertEquals("3.84", field(4, R.id.measure_bf_8));
    }

    /** Scrolls the screen as a person would, to the top of that row. */
    private void scrollTo(int row) {
        RecyclerView list = (RecyclerView) app.view("measure_list");
        app.view("measure_scroll").scrollTo(0, list.findViewHolderForAdapterPosition(row).itemView.getTop());
        app.settle();
    }

    /** The text of a field in the measure list's row. */
    private String field(int row, int id) {
        RecyclerView list = (RecyclerView) app.view("measure_list");
        return ((EditText) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Turns each pair of hex characters into one byte, so "0F2A" gives {15, 42}. Pairs above 7F
     * wrap negative ("FF" gives -1), and an odd last character is dropped.
     */
    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
