/*
 * Drives the residents tab of MainActivity against the stub server's store and checks the list
 * adapter, the count label and the pending-audit row. Before each test, residentsTab signs in,
 * clears UpdateManager.instance, launches MainActivity and taps the 居民 tab. The helpers read the
 * list from adapter position 3 on, which skips the three fixed rows. Each test changes the store
 * directly, then triggers a reload (a search, a filter, a scroll, a delete or a local broadcast)
 * and settles the app before asserting.
 */
package com.gartador.doctor.app.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.UpdateManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** P1 browse, search and filter residents; P2 delete one; the broadcasts that reload the tab. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PatientListTest {
    private Store store;
    private AppDriver app;

    @Before
    public void residentsTab() throws Exception {
        store = AppDriver.server().store;
        AppDriver.signedIn();
        // The static update manager is reset so the launch does not reuse one kept from an earlier
        // test.
        UpdateManager.instance = null;
        app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Every test's assertions assume the residents tab is the one showing after this tap.
        app.click("居民");
    }

    /** The names in the list, newest first, after the three fixed rows. */
    private List<String> names() {
        ListView list = (ListView) app.view("patient_list");
        List<String> names = new ArrayList<>();
        // The loop reads the adapter rather than the visible children, so rows scrolled off screen
        // are still counted.
        for (int i = 3; i < list.getAdapter().getCount(); i++) {
            names.add(((PatientInfo.PatientBean) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The number on the pending-audit row. */
    private String audits() {
        ListView list = (ListView) app.view("patient_list");
        // getChildAt counts only laid-out rows, so index 1 is the pending-audit row only while the
        // list sits at its top.
        return ((TextView) list.getChildAt(1).findViewById(R.id.patient_custom_number)).getText().toString();
    }

    private String count() {
        return ((TextView) app.view("patient_count")).getText().toString();
    }

    @Test
    public void browseSearchAndFilter() {
        // The label shows the server's total of 11, while the adapter holds only the first page of
        // 10.
        assertEquals("(11)", count());
        // the first page: ten of the eleven
        assertEquals("[郑伟, 吴敏, 马兰, 何军, 孙丽, 刘强, 周芳, 陈明, 王五, 李四]", names().toString());
        assertEquals("1", audits());

        app.type("search_edit", "糖尿病");
        app.enter("search_edit");
        assertEquals("[刘强]", names().toString());
        // Part of a phone number also works as a search key; only the count is checked here, which
        // is 6 matches.
        app.type("search_edit", "1390000010");
        app.enter("search_edit");
        assertEquals("(6)", count());

        // The search text is cleared first, so the filter below is not also narrowed by the phone
        // search.
        app.type("search_edit", "");
        app.click("layout_super_search");
        app.click("未注册");
        app.click("super_search_sure");
        assertEquals("[周芳, 李四]", names().toString());
        // Reset drops the 未注册 choice, so the second filter tests the package alone; it matches
        // nobody, which gives an empty list and (0).
        app.click("layout_super_search");
        app.click("super_search_reset");
        app.click("高血压管理包");
        app.click("super_search_sure");
        assertEquals("[]", names().toString());
        assertEquals("(0)", count());
    }

    @Test
    public void loadsMorePages() {
        // Seven copies of resident 102 get the new ids 500 to 506, which raises the total from 11
        // to 18 and makes a second page exist.
        for (int i = 0; i < 7; i++) {
            JsonObject p = store.find("patients", "patientId", "102").deepCopy();
            p.addProperty("patientId", 500 + i);
            store.list("patients").add(p);
        }
        // Confirming the filter with nothing chosen reloads from page one, so the added rows are
        // picked up.
        app.click("layout_super_search");
        app.click("super_search_sure");
        assertEquals(10, names().size());
        assertEquals("(18)", count());
        ((ListView) app.view("patient_list")).scrollListBy(100000);
        // The scroll goes far past the end, which asks for the next page; settle lets it arrive,
        // and then all 18 are in the adapter.
        app.settle();
        assertEquals(18, names().size());
    }

    @Test
    public void deletesResident() {
        // the row's 删除 shows once the row is swiped left
        app.drag("patient_swipe_layout", new int[]{300, 20}, new int[]{250, 20}, new int[]{100, 20}, new int[]{100, 20});
        // The drag moves from x 300 to x 100 at y 20, a 200 px swipe left, and the repeated last
        // point holds it there; the wait lets the row finish opening before 删除 is tapped.
        app.wait(300);
        app.click("patient_delete");
        assertTrue(app.texts().contains("确定删除居民“郑伟”吗？"));
        app.click("submit");
        assertEquals("删除成功", app.toast());
        assertEquals("(10)", count());
        assertFalse(names().contains("郑伟"));
        assertNull(store.find("patients", "patientId", "302"));
    }

    @Test
    public void broadcastsReloadTheTab() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Audit 72's status change moves the pending count from 1 to 2, but only once the
        // broadcast has made the tab reload.
        store.find("signAudits", "signId", "72").addProperty("status", 1);
        broadcasts.sendBroadcast(new Intent("action_audit_changed"));
        app.settle();
        assertEquals("2", audits());

        // With resident 103 gone from the store, the group broadcast reloads the tab and the count
        // drops from 11 to 10.
        store.list("patients").remove(store.find("patients", "patientId", "103"));
        broadcasts.sendBroadcast(new Intent("action_group_changed"));
        app.settle();
        assertEquals("(10)", count());

        // Changing the stored instituteId and broadcasting reloads the tab with that institute's
        // residents, which is two names.
        SharedPrefsUtils.putSharedValue(RuntimeEnvironment.getApplication(), "instituteId", 2);
        broadcasts.sendBroadcast(new Intent("action_institute_changed"));
        app.settle();
        assertEquals("[冯丽, 赵敏]", names().toString());
    }
}
