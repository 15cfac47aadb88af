/*
 * Tests the birthday picker of the patient editor, with AppDriver running the app against the stub
 * server. The test opens the editor, taps the birthday row and collects the dialog's NumberPicker
 * wheels. It then checks the year range and the year the picker opens on, turns the wheels to
 * 1990, 6, 15 and confirms. The birthday field must show that date and the age field the full
 * years since it.
 */
package aio.yftx.library.pickerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.patient.PatientInfoCompileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The birthday picker of the patient editor reports the day turned to on its wheels. */
@RunWith(ServerRunner.class)
public class TimePickerTest {

    /**
     * Searches depth first in layout order, so the wheels come back as year, month, day.
     */
    private static void wheels(View v, List<NumberPicker> found) {
        if (v instanceof NumberPicker) {
            found.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** Turns the wheel to the entry with this text, as a person's scroll ends on it. */
    private static void turn(NumberPicker wheel, String text) {
        // The old value is kept so the listener receives the same pair a real scroll would report.
        int old = wheel.getValue();
        // The entry's position in the displayed values is used as the wheel value, which assumes
        // the wheel's values count from 0, as the year check below also does.
        int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(text);
        wheel.setValue(index);
        // setValue does not notify the listener the way a finished user scroll does, so the test
        // calls it directly.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, index);
    }

    @Test
    public void pickedBirthdayFillsBirthdayAndAge() throws Exception {
        // Resets the stub server to its seed data before the test.
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        // The patientId extra selects which patient the editor loads.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), PatientInfoCompileActivity.class).putExtra("patientId", "101"));
        app.click("add_member_birthday_layout");
        List<NumberPicker> wheels = new ArrayList<>();
        // The dialog's decor view holds the wheels, not the activity's window.
        wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        // year, month and day only, with no labels; months show from 1
        assertEquals(3, wheels.size());
        // it opens ten years back, within 1900 to this year
        String[] years = wheels.get(0).getDisplayedValues();
        assertEquals("1900", years[0]);
        assertEquals("" + LocalDate.now().getYear(), years[years.length - 1]);
        // The year wheel's value is an index into its displayed values; it opens 10 years back
        // from the current year.
        assertEquals("" + (LocalDate.now().getYear() - 10), years[wheels.get(0).getValue()]);
        turn(wheels.get(0), "1990");
        turn(wheels.get(1), "6");
        turn(wheels.get(2), "15");
        // Finds the confirm button by its text.
        app.click("确定");
        assertEquals("1990-06-15", ((TextView) app.view("add_member_birthday")).getText().toString());
        // Period.getYears counts only full years, matching the age field's rule.
        int age = Period.between(LocalDate.of(1990, 6, 15), LocalDate.now()).getYears();
        assertEquals("" + age, ((TextView) app.view("add_member_age")).getText().toString());
    }
}
