package com.gartador.doctor.view;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.R;
import com.gartador.doctor.app.patient.addpatient.AddPatientByContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Touching a letter of the contact list's index scrolls the list to the first contact with that letter. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerSidebarTest {

    @Test
    public void letterScrollsToItsFirstContact() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), AddPatientByContactActivity.class));
        RecyclerView list = (RecyclerView) app.view("contact_list");
        RecyclerSidebar sidebar = (RecyclerSidebar) app.view("contact_sidebar");
        assertEquals(24, list.getAdapter().getItemCount());

        Object[] sections = ((SectionIndexer) list.getAdapter()).getSections();
        float y = sidebar.getHeight() * (Arrays.asList(sections).indexOf("W") + 0.5f) / sections.length;
        long now = SystemClock.uptimeMillis();
        sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2f, y, 0));
        app.settle();

        // C, L before W: six contacts each
        assertEquals(12, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        TextView name = list.getChildAt(0).findViewById(R.id.contact_name);
        assertEquals("王一", name.getText().toString());
    }

    /** The phone's contacts: six each of 张, 李, 陈, 王, read in mixed order, with one number each. */
    public static class PhoneContacts extends ContentProvider {
        private static final String[] SURNAMES = {"张", "李", "陈", "王"};
        private static final String[] GIVEN = {"一", "二", "三", "四", "五", "六"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                for (int i = 0; i < 24; i++) {
                    cursor.addRow(new Object[]{i, SURNAMES[i % 4] + GIVEN[i / 4]});
                }
            } else {
                int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1));
                cursor.addRow(new Object[]{String.format("138-0000 %04d", id)});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
