/*
 * Date-time picker with up to six wheels for year, month, day, hour, minute and second, chosen by
 * setType, with every choice kept inside a start and end. value holds the six current field
 * values, while low and high remember each wheel's first and last value from its last fill, so a
 * wheel is only rebuilt when its range changes. refresh walks the fields from year down and clamps
 * each to a range that follows the start or end only while every higher field sits on that bound.
 * build, called from Builder.build, creates the wheels, so type, labels, range and date should be
 * set first; submit turns value into a Date for the listener.
 */
package aio.yftx.library.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：年、月、日、时、分、秒中 setType 打开的几个滚轮，选择限在 setRangeDate 的范围内。
 */
public class TimePickerView extends BasePickerView {

    /**
     * Calendar fields in wheel order; index k in value, low, high and wheels refers to FIELDS[k].
     * Months use Calendar's 0-based numbers.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, true, true, true};
    private String[] labels = {"年", "月", "日", "时", "分", "秒"};
    private Calendar start, end;
    /** 各项的当前值，以及其滚轮的首末值 */
    private final int[] value = new int[6], low = new int[6], high = {-1, -1, -1, -1, -1, -1};
    /**
     * Null where setType hides the field; refresh still clamps that field but draws no wheel.
     */
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        // The default range spans the years set below, and the initial value is the current time.
        start = Calendar.getInstance();
        start.set(1900, 0, 1, 0, 0, 0);
        end = Calendar.getInstance();
        end.set(2100, 11, 31, 23, 59, 59);
        setDate(Calendar.getInstance());
    }

    /** v 在选中时交回给监听者 */
    public void show(View v) {
        showFor(v);
    }

    private void setDate(Calendar date) {
        for (int k = 0; k < 6; k++) {
            value[k] = date.get(FIELDS[k]);
        }
    }

    private void build() {
        int n = 0;
        for (int k = 0; k < 6; k++) {
            if (type[k]) {
                final int field = k;
                // Visible fields take consecutive wheel slots, so hiding month puts day in slot 1.
                wheels[k] = wheel(n++);
                wheels[k].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Wheel positions start at 0 and adding low maps them back: position 3
                        // with low 1 is day 4.
                        value[field] = low[field] + newVal;
                        // Refreshes every field, since a new year or month can shorten the day
                        // range or change which bounds apply.
                        refresh();
                    }
                });
            }
        }
        refresh();
    }

    /** 按上级各项把每项限在范围内，并重填滚轮 */
    private void refresh() {
        boolean atStart = true, atEnd = true;
        for (int k = 0; k < 6; k++) {
            // Follows start only while every higher field equals start's: if start's day is 15 and
            // the chosen year and month match start's, days begin at 15; in any other month they
            // begin at 1.
            int lo = atStart ? start.get(FIELDS[k]) : k == 2 ? 1 : 0;
            // Off the end bound, months end at 11, days at the chosen month's length, hours at 23,
            // and minutes and seconds at 59; year always takes the end's year.
            int hi = atEnd ? end.get(FIELDS[k]) : k == 1 ? 11 : k == 2 ? daysOfMonth() : k == 3 ? 23 : 59;
            value[k] = Math.max(lo, Math.min(hi, value[k]));
            // A lower field stays tied to a bound only if this field sits exactly on it.
            atStart &= value[k] == lo;
            atEnd &= value[k] == hi;
            // Same range as the last fill, so only the selection moves and the labels are not
            // rebuilt.
            if (wheels[k] != null && lo == low[k] && hi == high[k]) {
                wheels[k].setValue(value[k] - lo);
            } else if (wheels[k] != null) {
                String[] texts = new String[hi - lo + 1];
                for (int i = 0; i < texts.length; i++) {
                    // Adds 1 to month labels so Calendar's 0-based months show as 1 to 12.
                    texts[i] = (lo + i + (k == 1 ? 1 : 0)) + labels[k];
                }
                fill(wheels[k], texts, value[k] - lo);
            }
            low[k] = lo;
            high[k] = hi;
        }
    }

    /**
     * Uses year and month already clamped earlier in the same pass, so February of a leap year
     * gives 29.
     */
    private int daysOfMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value[0], value[1], 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    void submit(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The calendar was cleared first, so milliseconds are 0.
        c.set(value[0], value[1], value[2], value[3], value[4], value[5]);
        listener.onTimeSelect(c.getTime(), v);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {

        private final TimePickerView picker;

        public Builder(Context context, OnTimeSelectListener listener) {
            picker = new TimePickerView(context, listener);
        }

        /** 年、月、日、时、分、秒各是否显示 */
        public Builder setType(boolean[] type) {
            // Needs six entries, in FIELDS order.
            picker.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins,
                                String seconds) {
            picker.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            picker.cyclic = cyclic;
            return this;
        }

        public Builder setDividerColor(int color) {
            picker.dividerColor = color;
            return this;
        }

        public Builder setContentSize(int sp) {
            picker.contentSize = sp;
            return this;
        }

        public Builder setDate(Calendar date) {
            picker.setDate(date);
            return this;
        }

        public Builder setRangeDate(Calendar startDate, Calendar endDate) {
            // Only applied to value at the next refresh, which build runs.
            picker.start = startDate;
            picker.end = endDate;
            return this;
        }

        /** 滚轮区的底色 */
        public Builder setBgColor(int color) {
            picker.bgColor = color;
            return this;
        }

        /** 选择器总是以对话框盖在所在 Activity 的窗口上，null 即是此意 */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            // Creates and fills the wheels; the dialog itself only opens on show.
            picker.build();
            return picker;
        }
    }
}
