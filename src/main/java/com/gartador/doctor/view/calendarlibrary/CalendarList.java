/*
 * The list has MONTHS rows, each a MonthView that draws one month. Position MONTHS-1 is the
 * current month, and each earlier position goes back one month. The chosen range lives in startDay
 * and endDay on the outer class. A tap on a day in any MonthView goes to onDayClicked, which
 * updates them, tells the listener and redraws all months through notifyDataSetChanged.
 * setSelectRange and initSelection change the same two fields from outside, and every comparison
 * uses yyyymmdd numbers, whose numeric order is calendar order.
 */
package com.gartador.doctor.view.calendarlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date range picker: a vertical list of months up to the current one. The first tap picks the
 * start day, the second the end day; days after today cannot be picked. Dates read as
 * "yyyy-MM-dd".
 */
public class CalendarList extends RecyclerView {

    /**
     * The oldest row is 23 months before the current one.
     */
    private static final int MONTHS = 24;
    /**
     * Column labels from Sunday to Saturday, matching the offset computed in setMonth.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Days are kept as yyyymmdd numbers; 0 means not chosen.
     */
    private int startDay, endDay;
    private OnDateSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CalendarList(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MonthAdapter());
        // Opens on the current month, which is the last row.
        scrollToPosition(MONTHS - 1);
    }

    public void setOnDateSelected(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * An empty string while nothing is chosen; getEndData is also empty between the first and
     * second taps.
     */
    public String getStartData() {
        return format(startDay);
    }

    public String getEndData() {
        return format(endDay);
    }

    /**
     * Selects from the given number of days before today up to today and reports it; 0 clears the
     * selection.
     */
    public void setSelectRange(int days) {
        // Zero or a negative count clears the range and reports it as unselected.
        if (days <= 0) {
            startDay = 0;
            endDay = 0;
            if (listener != null) listener.onDateUnselected();
        } else {
            Calendar calendar = Calendar.getInstance();
            endDay = dayOf(calendar);
            // The start lies the given number of days before today, so 7 selects 8 days including
            // today.
            calendar.add(Calendar.DAY_OF_MONTH, -days);
            startDay = dayOf(calendar);
            if (listener != null) listener.onDateSelected(getStartData(), getEndData());
        }
        // Rebinding every month moves the highlight to the new range.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Starts over: nothing selected, the current month in view.
     */
    public void initSelection() {
        startDay = 0;
        endDay = 0;
        // notifyDataSetChanged rebinds every month so old highlights disappear.
        getAdapter().notifyDataSetChanged();
        scrollToPosition(MONTHS - 1);
    }

    private void onDayClicked(int day) {
        // Days after today are ignored, so a range never reaches into the future.
        if (day > dayOf(Calendar.getInstance())) {
            return;
        }
        // A new range starts when nothing is chosen yet, when a range is already complete, or when
        // the tapped day is before the start. Otherwise the tap ends the range, and tapping the
        // start day again gives a one-day range.
        if (startDay == 0 || endDay != 0 || day < startDay) {
            startDay = day;
            endDay = 0;
            if (listener != null) listener.onDateUnselected();
        } else {
            endDay = day;
            if (listener != null) listener.onDateSelected(getStartData(), getEndData());
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Calendar months count from 0, hence the +1. Year Y with month index 2 and day 5 gives
     * Y*10000 + 3*100 + 5.
     */
    private static int dayOf(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static String format(int day) {
        // Splits the number back: day/10000 is the year, day/100%100 the month and day%100 the
        // day. 0 gives an empty string.
        return day == 0 ? "" : String.format(Locale.CHINA, "%04d-%02d-%02d", day / 10000, day / 100 % 100, day % 100);
    }

    /**
     * One month: title, week header and the day grid.
     */
    private class MonthView extends View {
        /**
         * Each view reuses its own Calendar, and setMonth recomputes it from the current time on
         * every bind.
         */
        private final Calendar month = Calendar.getInstance();
        private int offset, days, rows;

        MonthView(Context context) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Index MONTHS-1 is this month and 0 is 23 months back.
         */
        void setMonth(int index) {
            month.setTimeInMillis(System.currentTimeMillis());
            // The day is set to 1 before moving, so going from a 31-day month into a shorter one
            // cannot roll over into the next month.
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, index - (MONTHS - 1));
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so offset is the number of empty
            // cells before the 1st in a week that starts on Sunday.
            offset = month.get(Calendar.DAY_OF_WEEK) - 1;
            days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Rounds up to whole weeks: a month starting on Friday (offset 5) with 31 days needs
            // (5+31+6)/7 = 6 rows.
            rows = (offset + days + 6) / 7;
            // requestLayout is needed because the row count sets the view's height.
            requestLayout();
            invalidate();
        }

        private float rowHeight() {
            return 40 * density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Two extra rows hold the month title and the week header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (rowHeight() * (rows + 2)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = getWidth() / 7f;
            float row = rowHeight();
            // Shift from the cell center to the baseline that centers the digits vertically.
            float textOffset = -(paint.descent() + paint.ascent()) / 2;
            paint.setColor(Color.parseColor("#333333"));
            canvas.drawText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
                    getWidth() / 2f, row / 2 + textOffset, paint);
            paint.setColor(Color.parseColor("#999999"));
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEK[i], cell * i + cell / 2, row * 1.5f + textOffset, paint);
            }
            // The yyyymm00 number of this month; adding the day gives yyyymmdd.
            int base = month.get(Calendar.YEAR) * 10000 + (month.get(Calendar.MONTH) + 1) * 100;
            int today = dayOf(Calendar.getInstance());
            for (int d = 1; d <= days; d++) {
                int day = base + d;
                // Cell index counted from the first grid cell: the column is pos%7 and the week is
                // pos/7, drawn below the two header rows.
                int pos = offset + d - 1;
                float cx = cell * (pos % 7) + cell / 2;
                float cy = row * (2 + pos / 7) + row / 2;
                boolean edge = day == startDay || day == endDay;
                // The days in between are highlighted only once both ends are set.
                boolean inside = startDay != 0 && endDay != 0 && day > startDay && day < endDay;
                if (edge || inside) {
                    paint.setColor(edge ? Color.parseColor("#00CE97") : Color.parseColor("#D9F7EF"));
                    canvas.drawCircle(cx, cy, Math.min(cell, row) / 2 - 2, paint);
                }
                // Range ends get white digits on a green circle. Future days are grey because they
                // cannot be picked.
                paint.setColor(edge ? Color.WHITE : day > today ? Color.parseColor("#CCCCCC") : Color.parseColor("#333333"));
                canvas.drawText(String.valueOf(d), cx, cy + textOffset, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int column = (int) (event.getX() / (getWidth() / 7f));
                int line = (int) (event.getY() / rowHeight()) - 2;
                int d = line * 7 + column - offset + 1;
                // Taps on the headers, or on empty cells before the 1st or after the last day, are
                // ignored.
                if (line >= 0 && d >= 1 && d <= days) {
                    onDayClicked(month.get(Calendar.YEAR) * 10000 + (month.get(Calendar.MONTH) + 1) * 100 + d);
                }
            }
            // Returning true on every action lets the view receive the ACTION_UP.
            return true;
        }
    }

    private class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass, because ViewHolder is abstract; all per-row state lives
            // in MonthView.
            return new RecyclerView.ViewHolder(new MonthView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MonthView) holder.itemView).setMonth(position);
        }

        @Override
        public int getItemCount() {
            return MONTHS;
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String startDate, String endDate);

        void onDateUnselected();
    }
}
