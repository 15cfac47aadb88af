package com.gartador.doctor.app.measure;

import static org.junit.Assert.assertEquals;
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
        server.store.list("measureRecords").add(JsonParser.parseString("{recordId: 9001, patientId: 101, instituteId: 1, doctorId: 1,"
                + " type: '0', checkTime: '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "', source: '1',"
                + " items: [{code: 'sbp', value: '118'}, {code: 'dbp', value: '56'}, {code: 'blood_pr', value: '70'}]}"));
        AppDriver app = new AppDriver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureHistoryActivity.class);
        intent.putExtra("patientId", "101");
        intent.putExtra("patientName", "张三");
        app.launch(intent);
        assertTrue(app.texts(), app.texts().startsWith("张三-测量记录 | 全部 | 测量日期 | 血压 |"));
        assertEquals(4, records(app));

        app.click("layoutCheckItem");
        app.click("血压");
        assertEquals(3, records(app));
        List<ILineDataSet> lines = ((LineChart) app.view("chartView")).getData().getDataSets();
        assertEquals("收缩压", lines.get(0).getLabel());
        assertEquals(3, lines.size());
        assertEquals(3, lines.get(0).getEntryCount());
        assertEquals(118f, lines.get(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(146f, lines.get(0).getEntryForIndex(1).getY(), 0f);
        assertEquals(56f, lines.get(1).getEntryForIndex(0).getY(), 0f);
        // the server flags each value against the institute's ranges: 56 is a low diastolic
        CheckDataBean latest = adapter(app).getData().get(0);
        assertEquals("血压", latest.getName());
        assertEquals(0, latest.getSubItems().get(0).getStatus());
        assertEquals(1, latest.getSubItems().get(1).getStatus());

        app.click("layoutDate");
        app.click("近7天");
        app.click("btnSure");
        assertEquals(1, records(app));
        assertEquals(1, ((LineChart) app.view("chartView")).getData().getDataSets().get(0).getEntryCount());
    }

    private static MeasureHistoryAdapter adapter(AppDriver app) {
        return (MeasureHistoryAdapter) ((RecyclerView) app.view("recyclerView")).getAdapter();
    }

    private static int records(AppDriver app) {
        return adapter(app).getData().size();
    }
}
