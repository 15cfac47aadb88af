/*
 * Checks one resident's measurement history screen. The screen lists records from the server's
 * measureRecords, filtered by check type and by date range, and draws them on a LineChart with one
 * data set per measured item. Each test seeds records into the store before launching
 * MeasureHistoryActivity with patientId and patientName extras. adapter() and records() read the
 * RecyclerView adapter's data, so the counts come from what the screen holds rather than from its
 * text.
 */
package com.gartador.doctor.app.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.entity.CheckDataBean;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Me3: a resident's measurements, by check type and date range, as a list and a line chart. */
@RunWith(ServerRunner.class)
public class MeasureHistoryActivityTest {

    @Test
    public void historyByTypeAndDates() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        // The record is stamped with the current time so that it survives the 近7天 filter later.
        // Type '0' is the kind the 血压 filter selects.
        server.store.list("measureRecords").add(JsonParser.parseString("{recordId: 9001, patientId: 101, instituteId: 1, doctorId: 1,"
                + " type: '0', checkTime: '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "', source: '1',"
                + " items: [{code: 'sbp', value: '118'}, {code: 'dbp', value: '56'}, {code: 'blood_pr', value: '70'}]}"));
        AppDriver app = new AppDriver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureHistoryActivity.class);
        intent.putExtra("patientId", "101");
        intent.putExtra("patientName", "张三");
        app.launch(intent);
        assertTrue(app.texts(), app.texts().startsWith("张三-测量记录 | 全部 | 测量日期 | 血压 |"));
        // Four records in all: the one just added and three already in the store.
        assertEquals(4, records(app));

        app.click("layoutCheckItem");
        app.click("血压");
        // Picking 血压 keeps the three blood-pressure records.
        assertEquals(3, records(app));
        List<ILineDataSet> lines = ((LineChart) app.view("chartView")).getData().getDataSets();
        assertEquals("收缩压", lines.get(0).getLabel());
        // One data set per item, three in all, each with one entry per record. The reading just
        // added is entry 0 (118) and a stored 146 is entry 1.
        assertEquals(3, lines.size());
        assertEquals(3, lines.get(0).getEntryCount());
        assertEquals(118f, lines.get(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(146f, lines.get(0).getEntryForIndex(1).getY(), 0f);
        assertEquals(56f, lines.get(1).getEntryForIndex(0).getY(), 0f);
        // the server flags each value against the institute's ranges: 56 is a low diastolic
        CheckDataBean latest = adapter(app).getData().get(0);
        // The adapter's first entry is the record just added; its sub-items follow the record's
        // items, systolic then diastolic.
        assertEquals("血压", latest.getName());
        assertEquals(0, latest.getSubItems().get(0).getStatus());
        assertEquals(1, latest.getSubItems().get(1).getStatus());

        app.click("layoutDate");
        app.click("近7天");
        app.click("btnSure");
        // Of the three blood-pressure records, only the one dated now falls in the last 7 days,
        // and the chart is redrawn to match.
        assertEquals(1, records(app));
        assertEquals(1, ((LineChart) app.view("chartView")).getData().getDataSets().get(0).getEntryCount());
    }

    @Test
    public void chartsDrawAHeartRateAndAReadingWithNoPulse() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        // a meter that read no pulse sends "--" (the stand-in passes it on only with no pulse range set)
        server.store.list("measureItemNormals").remove(server.store.find("measureItemNormals", "checkTypeCode", "blood_pr"));
        server.store.list("measureRecords").add(JsonParser.parseString("{recordId: 9002, patientId: 101, instituteId: 1, doctorId: 1, type: '0',"
                + " checkTime: '2026-11-20 08:00:00', source: '2', items: [{code: 'sbp', value: '130'}, {code: 'dbp', value: '85'}, {code: 'blood_pr', value: '--'}]}"));
        // A new kind is added, so 心电心率 appears in the type picker.
        server.store.list("measureKinds").add(JsonParser.parseString("{itemKey: 'ecg_hr', itemName: '心电心率'}"));
        server.store.list("measureRecords").add(JsonParser.parseString("{recordId: 9003, patientId: 101, instituteId: 1, doctorId: 1, type: 'ecg_hr',"
                + " checkTime: '2026-11-20 08:05:00', source: '2', items: [{code: 'ecg_hr', value: '72'}]}"));
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MeasureHistoryActivity.class).putExtra("patientId", "101").putExtra("patientName", "张三"));

        app.click("layoutCheckItem");
        app.click("血压");
        LineChart chart = (LineChart) app.view("chartView");
        assertNotNull("no chart drawn", chart.getData());
        // The chart is still built when one record's pulse is '--', and the third data set has
        // three entries.
        assertEquals(3, chart.getData().getDataSets().get(2).getEntryCount());
        app.click("layoutCheckItem");
        app.click("心电心率");
        // The same chart view is redrawn for the new kind; its single entry carries the value 72.
        assertNotNull("no chart drawn", chart.getData());
        assertEquals(72f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
    }

    /**
     * Reaches the list's adapter through the recyclerView view so that tests can count its data.
     */
    private static MeasureHistoryAdapter adapter(AppDriver app) {
        return (MeasureHistoryAdapter) ((RecyclerView) app.view("recyclerView")).getAdapter();
    }

    private static int records(AppDriver app) {
        return adapter(app).getData().size();
    }
}
