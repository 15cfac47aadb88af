// Stand-in for MPAndroidChart's LineChart: a View that keeps the data and settings it is given and draws the lines plainly; a tap selects the nearest point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {

    /**
     * The stub always draws five Y labels at even fractions of the padded range. MPAndroidChart
     * instead picks rounded label values and uses six labels by default.
     */
    private static final int Y_LABEL_COUNT = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private final float density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener selectedListener;
    private boolean touchEnabled = true;
    private boolean scaleEnabled = true;
    private float scaleMinimumX = 1f;
    private float scaleMinimumY = 1f;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Drops the data; the no-data text shows. */
    public void clear() {
        data = null;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** Kept; this chart always shows the whole range. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** Kept; this chart always shows the whole range. */
    public void setScaleMinima(float scaleX, float scaleY) {
        this.scaleMinimumX = scaleX;
        this.scaleMinimumY = scaleY;
    }

    /** Shows the whole range, which this chart always does. */
    public void fitScreen() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = density;
        if (!findBounds()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * d);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        plot.set(getPaddingLeft() + (axisLeft.isEnabled() ? 36 : 8) * d,
                getPaddingTop() + (legend.getTextSize() + 12) * d,
                getWidth() - getPaddingRight() - (axisRight.isEnabled() ? 36 : 8) * d,
                getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? 22 : 8) * d);
        paint.setTextSize(10 * d);
        if (xAxis.isEnabled()) {
            drawXAxis(canvas);
        }
        drawYAxis(canvas, axisLeft, plot.left, Paint.Align.RIGHT, -4 * d);
        drawYAxis(canvas, axisRight, plot.right, Paint.Align.LEFT, 4 * d);
        List<ILineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            drawDataSet(canvas, sets.get(s), s);
        }
        drawLegend(canvas, sets);
        paint.setColor(Color.BLACK);
        paint.setTextSize(8 * d);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), getWidth() - getPaddingRight() - 4 * d, getHeight() - getPaddingBottom() - 4 * d, paint);
    }

    /** Finds the value range of all entries; false when there are none. */
    private boolean findBounds() {
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return false;
        }
        float spaceY = maxY > minY ? (maxY - minY) * 0.1f : 1f;
        minY -= spaceY;
        maxY += spaceY;
        if (maxX == minX) {
            minX -= 0.5f;
            maxX += 0.5f;
        }
        return true;
    }

    private float toPixelX(float x) {
        return plot.left + (x - minX) / (maxX - minX) * plot.width();
    }

    private float toPixelY(float y) {
        return plot.bottom - (y - minY) / (maxY - minY) * plot.height();
    }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis)
                : String.valueOf(Math.round(value * 10) / 10f);
    }

    private void drawXAxis(Canvas canvas) {
        float d = density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(xAxis.getAxisLineColor());
        paint.setStrokeWidth(xAxis.getAxisLineWidth() * d);
        paint.setPathEffect(xAxis.getAxisLineDashPathEffect());
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // labels stand at whole steps of the granularity, far enough apart not to overlap
        float first = (float) Math.ceil(minX);
        float widest = paint.measureText(label(xAxis, first)) + 8 * d;
        float step = Math.max(xAxis.getGranularity(), (float) Math.ceil(widest / (plot.width() / (maxX - minX))));
        for (float x = first; x <= maxX; x += step) {
            String text = label(xAxis, x);
            float px = toPixelX(x);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float half = paint.measureText(text) / 2;
                px = Math.max(half, Math.min(getWidth() - half, px));
            }
            canvas.drawText(text, px, plot.bottom + 14 * d, paint);
            if (xAxis.isDrawGridLinesEnabled()) {
                drawGridLine(canvas, xAxis, toPixelX(x), plot.top, toPixelX(x), plot.bottom);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float textOffset) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.getAxisLineColor());
        paint.setStrokeWidth(axis.getAxisLineWidth() * density);
        paint.setPathEffect(axis.getAxisLineDashPathEffect());
        canvas.drawLine(lineX, plot.top, lineX, plot.bottom, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(align);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = minY + (maxY - minY) * i / (Y_LABEL_COUNT - 1);
            float py = toPixelY(value);
            canvas.drawText(label(axis, value), lineX + textOffset, py + 4 * density, paint);
            if (axis.isDrawGridLinesEnabled()) {
                drawGridLine(canvas, axis, plot.left, py, plot.right, py);
            }
        }
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(density);
        paint.setPathEffect(axis.getGridDashPathEffect());
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int index) {
        float d = density;
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
            } else {
                path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * d);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toPixelX(e.getX());
            float py = toPixelY(e.getY());
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(px, py, set.getCircleRadius() * d, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, set.getCircleHoleRadius() * d, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, index, viewPortHandler)
                        : String.valueOf(e.getY());
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * d);
                canvas.drawText(text, px, py - (set.getCircleRadius() + 4) * d, paint);
            }
        }
    }

    /**
     * The stub draws the legend in a row across the top, with a short line for each set.
     * MPAndroidChart by default places it at the bottom left, with a square for each set.
     */
    private void drawLegend(Canvas canvas, List<ILineDataSet> sets) {
        float d = density;
        float x = getPaddingLeft() + 8 * d;
        float y = getPaddingTop() + (legend.getTextSize() + 4) * d;
        paint.setTextSize(legend.getTextSize() * d);
        paint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : sets) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(3 * d);
            canvas.drawLine(x, y - legend.getTextSize() * d / 3, x + 12 * d, y - legend.getTextSize() * d / 3, paint);
            x += 16 * d;
            String text = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(legend.getTextColor());
            canvas.drawText(text, x, y, paint);
            x += paint.measureText(text) + 12 * d;
        }
    }

    /** A tap selects the point nearest to it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // Any ACTION_UP selects, even one that ends a drag, and nothing is drawn for the
        // selection. MPAndroidChart selects only on a single tap and draws highlight lines at the
        // chosen value.
        if (event.getAction() == MotionEvent.ACTION_UP && selectedListener != null) {
            Entry nearest = null;
            int nearestSet = -1;
            double best = Double.MAX_VALUE;
            if (findBounds()) {
                List<ILineDataSet> sets = data.getDataSets();
                for (int s = 0; s < sets.size(); s++) {
                    for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                        Entry e = sets.get(s).getEntryForIndex(i);
                        // The stub takes the nearest point by plain screen distance across every
                        // set, with no limit. MPAndroidChart first looks for the closest x value,
                        // then ignores taps farther away than its maximum highlight distance.
                        double distance = Math.hypot(toPixelX(e.getX()) - event.getX(), toPixelY(e.getY()) - event.getY());
                        if (distance < best) {
                            best = distance;
                            nearest = e;
                            nearestSet = s;
                        }
                    }
                }
            }
            // Here a second tap on the same point simply selects it again. MPAndroidChart instead
            // clears the selection and calls onNothingSelected.
            if (nearest != null) {
                selectedListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
            } else {
                selectedListener.onNothingSelected();
            }
        }
        return true;
    }
}
