/*
 * Fills the phone contacts with 24 names under four surnames, opens the add-patient-by-contact
 * screen through AppDriver, and touches the middle of the W band of the letter sidebar. It then
 * checks that the first visible row is position 12, the first contact under W, because the C and L
 * groups before it hold six contacts each.
 */
package com.gartador.doctor.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.PhoneContacts;
import com.gartador.doctor.R;
import com.gartador.doctor.app.patient.addpatient.AddPatientByContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Touching a letter of the contact list's index scrolls the list to the first contact with that letter. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerSidebarTest {
    private static final String[] SURNAMES = {"张", "李", "陈", "王"};
    private static final String[] GIVEN = {"一", "二", "三", "四", "五", "六"};

    @Test
    public void letterScrollsToItsFirstContact() {
        // the phone's contacts: six each of 张, 李, 陈, 王, in mixed order, with one number each
        for (int i = 0; i < 24; i++) {
            // i % 4 picks the surname and i / 4 the given name, so the surnames cycle 张, 李, 陈, 王
            // and each one meets all six given names once; for example, i = 3 gives 王一 with the
            // number 138-0000 0003.
            PhoneContacts.add(SURNAMES[i % 4] + GIVEN[i / 4], String.format("138-0000 %04d", i));
        }
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), AddPatientByContactActivity.class));
        RecyclerView list = (RecyclerView) app.view("contact_list");
        RecyclerSidebar sidebar = (RecyclerSidebar) app.view("contact_sidebar");
        assertEquals(24, list.getAdapter().getItemCount());

        Object[] sections = ((SectionIndexer) list.getAdapter()).getSections();
        // With the sections C, L, W, Z (from 陈, 李, 王, 张), W has index 2, so y = height × 2.5 / 4,
        // the middle of the third of four equal bands.
        float y = sidebar.getHeight() * (Arrays.asList(sections).indexOf("W") + 0.5f) / sections.length;
        long now = SystemClock.uptimeMillis();
        sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2f, y, 0));
        app.settle();

        // C, L before W: six contacts each
        assertEquals(12, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // Child 0 is the first row on screen, and the test expects 王一, the earliest-added 王
        // contact (i = 3).
        TextView name = list.getChildAt(0).findViewById(R.id.contact_name);
        assertEquals("王一", name.getText().toString());
    }
}
