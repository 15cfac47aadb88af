/*
 * Checks the report screens against a stub server: paging the centre list, the reminder tab,
 * keyword search with its saved history, and setting or clearing a re-check reminder from the
 * list, the home card and a single report. Tests read each screen through the RecyclerView behind
 * a fragment and the ReportData held by its adapter. They then check the server store, or shared
 * preferences for search history, to see what was saved. setUp prepares the server, sign-in and
 * driver before any test launches a screen.
 */
package com.gartador.doctor.app.home.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.home.report_remind.ReportListFragment;
import com.gartador.doctor.app.home.report_remind.ReportRemindActivity;
import com.gartador.doctor.app.home.report_remind.ReportRemindFragment;
import com.gartador.doctor.app.home.report_remind.ReportSearchActivity;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The report centre and its reminder tab, searching reports, setting a re-check reminder. */
@RunWith(ServerRunner.class)
public class ReportCenterTest {
    /**
     * The stub server whose store the tests read and edit; setUp assigns it again before each
     * test.
     */
    private StubServer server;
    private AppDriver app;

    /**
     * Runs before each test in this order: the server, then the signed-in state, then the driver
     * that launches screens.
     */
    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        app = new AppDriver();
    }

    /** The centre pages its ten newest reports a time; the reminder tab holds the reports with a reminder. */
    @Test
    public void reportCentreLoadsPagesAndTheReminderTab() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportRemindActivity.class));
        // The first page holds ten reports, with the newest, 5001, first.
        assertEquals(10, ids(ReportListFragment.class).size());
        assertEquals("5001", ids(ReportListFragment.class).get(0));
        assertTrue(app.texts().contains("张三 | 男 | 65岁"));

        // Position 10 lies past the first page's last index, 9, which loads the next page; with 12
        // reports this adds two, ending at 5012.
        list(ReportListFragment.class).scrollToPosition(10);
        app.settle();
        assertEquals(12, ids(ReportListFragment.class).size());
        assertEquals("5012", ids(ReportListFragment.class).get(11));

        app.click("复查提醒");
        // The pause lets the tab's list load before it is read.
        app.wait(500);
        // The tab keeps the server's order, not id order.
        assertEquals(List.of("5002", "5008", "5005"), ids(ReportRemindFragment.class));
        assertEquals("2026年12月22日", text(list(ReportRemindFragment.class), 0, R.id.remindCheckDate));
        // Scrolling first binds row 2, since findViewHolderForAdapterPosition returns null for a
        // row that is not laid out.
        list(ReportRemindFragment.class).scrollToPosition(2);
        app.settle();
        assertEquals("已于2026年12月10日 15:30复查", text(list(ReportRemindFragment.class), 2, R.id.checkTime));
    }

    /** A name or a phone number finds the resident's reports; the keywords are kept as history until cleared. */
    @Test
    public void searchFindsReportsByNameOrPhoneAndKeepsHistory() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportSearchActivity.class));
        search("李四");
        assertEquals(List.of("5002", "5006", "5009", "5012"), searchIds());
        search("13900000103");
        assertEquals(List.of("5003", "5008", "5005", "5011"), searchIds());
        search("赵六");
        // A name with no reports gives an empty list and the no-results text.
        assertTrue(searchIds().isEmpty());
        assertTrue(app.texts().contains("没搜到相关报告"));
        app.back();

        // History is kept newest first and joined by underscores: searching 李四, then the phone,
        // then 赵六 gives this string.
        assertEquals("赵六_13900000103_李四",
                SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "report_search_history", ""));
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportSearchActivity.class));
        assertTrue(app.texts().contains("搜索历史 | 清除 | 赵六 | 13900000103 | 李四"));
        app.click("李四");
        // Tapping a history entry runs that search again and brings back the same four reports.
        assertEquals(4, searchIds().size());
        app.type("garden_search_edit", "");
        app.click("garden_search_history_clear");
        // The second 清除 confirms the clearing, after which the stored history is empty.
        app.click("清除");
        assertEquals("", SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "report_search_history", ""));
    }

    /** Custom days from the dialog set the reminder; the centre and the reminder tab reload. */
    @Test
    public void customDaysSetTheReminderAndTheListsReload() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportRemindActivity.class));
        RecyclerView list = list(ReportListFragment.class);
        // Row 0 is report 5001, the newest.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemind).performClick();
        app.settle();
        app.click("自定义");
        app.type("days_input_edit", "10");
        app.click("确定");
        // The expected date is today's date plus the ten days typed, in ISO form, so it is
        // computed from the clock rather than fixed.
        String date = LocalDate.now().plusDays(10).toString();
        assertTrue(app.texts().contains("系统会在" + date + "提醒您电话联系他"));
        // The first 确定 accepted the days; this one confirms the notice that shows the date.
        app.click("确定");

        assertEquals("操作成功", app.toast());
        JsonObject report = server.store.find("reports", "reportId", "5001");
        assertEquals(1, report.get("remind").getAsInt());
        // The server stores the chosen date with a fixed 09:00 time.
        assertEquals(date + " 09:00", report.get("remindCheckDate").getAsString());
        assertTrue(app.current() instanceof ReportRemindActivity);
        // After the reload, the row hides its remind button but keeps its space, since it is
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list(ReportListFragment.class).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btnRemind).getVisibility());
        // The reloaded reminder tab now lists 5001 first.
        assertEquals("5001", ids(ReportRemindFragment.class).get(0));
    }

    /** Zero custom days sets no reminder. */
    @Test
    public void zeroCustomDaysSetNoReminder() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportRemindActivity.class));
        list(ReportListFragment.class).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemind).performClick();
        app.settle();
        app.click("自定义");
        app.type("days_input_edit", "0");
        app.click("确定");
        app.click("确定");

        JsonObject report = server.store.find("reports", "reportId", "5001");
        // Zero days leaves remind at 0 on the server.
        assertEquals(0, report.get("remind").getAsInt());
    }

    /** From home: the home report card's reminder reloads the card through the broadcast. */
    @Test
    public void homeCardReloadsAfterAReminderIsSet() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The home card list is found inside the hotTaskView.
        RecyclerView cards = (RecyclerView) app.view("hotTaskView").findViewById(R.id.recyclerView);
        assertEquals(3, cards.getAdapter().getItemCount());
        View remind = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemind);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        app.settle();
        app.click("7天后");
        app.click("确定");

        // The card reloads by broadcast, so the home screen stays current while its first card
        // hides the button.
        assertTrue(app.current() instanceof MainActivity);
        assertEquals(View.INVISIBLE, cards.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.btnRemind).getVisibility());
    }

    /** Turning a reminder off clears it on the server and on the report. */
    @Test
    public void notRemindingClearsAnExistingReminder() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ReportRemindActivity.class));
        app.click("复查提醒");
        app.wait(500);
        // Row 0 of the reminder tab is report 5002, whose saved reminder date is checked next.
        list(ReportRemindFragment.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        app.settle();
        assertEquals("系统会在2026年12月22日提醒您联系他前来复查", ((TextView) app.view("report_visit_time")).getText().toString());
        app.click("report_visit_remind");
        // The reminder picker opens on the saved date, already ticked.
        assertTrue(app.texts().contains("2026-12-22 | ✓"));
        app.click("不开启");
        app.click("确定");

        assertEquals(0, server.store.find("reports", "reportId", "5002").get("remind").getAsInt());
        // Once the reminder is cleared, the label goes back to 添加提醒.
        assertEquals("添加提醒", ((TextView) app.view("report_visit_time")).getText().toString());
    }

    /**
     * Typing and then pressing enter in the box runs the search.
     */
    private void search(String keyword) {
        app.type("garden_search_edit", keyword);
        app.enter("garden_search_edit");
    }

    private List<String> searchIds() {
        return ids((RecyclerView) app.view("garden_search_list"));
    }

    /**
     * Returns the R.id.rv list of the first fragment of the given type on the current screen. The
     * current screen must be a FragmentActivity and the fragment's view must already be created;
     * when no fragment matches, it throws IllegalStateException.
     */
    private RecyclerView list(Class<? extends Fragment> type) {
        Activity activity = app.current();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    /**
     * The row at that position must be bound, or the lookup returns null and the call fails.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private List<String> ids(Class<? extends Fragment> type) {
        return ids(list(type));
    }

    /**
     * Reads the report ids in the adapter's data order, which includes rows not yet bound. The
     * adapter must be this quick adapter holding ReportData items, because the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object o : ((aio.yftx.library.b.BaseQuickAdapter<Object, ?>) list.getAdapter()).getData()) {
            ids.add(((ReportData) o).getReportId());
        }
        return ids;
    }
}
