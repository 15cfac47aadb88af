/*
 * Checks that the per-kind measurement counts follow the period chosen in the date picker. The
 * screen first opens on the last 7 days. The test then adds a record dated now and switches
 * periods through tvStartDate, a period label and btnSure. counts() reads the RecyclerView
 * adapter's beans, not the screen text, so each kind's number can be compared exactly.
 */
package com.gartador.doctor.app.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.entity.CheckStatisticalBean;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

/** Me2: counts of the measurements of each check kind in the period picked on the calendar. */
@RunWith(ServerRunner.class)
public class MeasureStatisticalActivityTest {

    @Test
    public void countsFollowThePeriod() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MeasureStatisticalActivity.class));
        // the seeded measurements are older than the last 7 days
        assertTrue(app.texts(), app.texts().endsWith("暂无数据"));

        // A temperature record dated now, so the 近7天 period holds just this one measurement.
        server.store.list("measureRecords").add(JsonParser.parseString("{recordId: 9001, patientId: 103, instituteId: 1, doctorId: 1,"
                + " type: '1', checkTime: '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "', source: '1',"
                + " items: [{code: 'temperature', value: '38.2'}]}"));
        app.click("tvStartDate");
        app.click("近7天");
        app.click("btnSure");
        assertTrue(app.texts(), app.texts().contains("合计：1次"));
        assertEquals("血压0 血糖0 体温1", counts(app));

        app.click("tvStartDate");
        app.click("全部");
        app.click("btnSure");
        // 全部 counts the new record together with the four older ones stored earlier, 5 in all.
        assertTrue(app.texts(), app.texts().contains("开始时间 | 至 | 结束时间 | 合计：5次"));
        assertEquals("血压2 血糖1 体温2", counts(app));
    }

    /**
     * Joins each bean's kind name and count, with single spaces, in adapter order; one record
     * gives 血压0 血糖0 体温1.
     */
    private static String counts(AppDriver app) {
        StringBuilder counts = new StringBuilder();
        for (CheckStatisticalBean bean : ((MeasureStatisticalAdapter) ((RecyclerView) app.view("recyclerView")).getAdapter()).getData()) {
            counts.append(counts.length() > 0 ? " " : "").append(bean.getCheckKindName()).append(bean.getCheckNumber());
        }
        return counts.toString();
    }
}
