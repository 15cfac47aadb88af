/*
 * Each dot takes a square slot four radii wide, and the row of slots is centered in the view.
 * count and selection are set from outside. selection is only compared, so a value outside 0 to
 * count-1 leaves every dot grey.
 */
package com.gartador.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the selected page's dot is drawn in green.
 */
public class UIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private final float radius;

    public UIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 3 dp in pixels.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows count dots with the dot at start selected.
     */
    public void initIndicator(int start, int count) {
        this.count = count;
        this.selection = start;
        // requestLayout is needed because the measured width depends on count. setSelection
        // changes only colors, so it just invalidates.
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is count slots of 4 radii across by one slot high; resolveSize lets the
        // parent's spec override it.
        int width = (int) (count * radius * 4);
        int height = (int) (radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center of the first dot. With radius 6, 3 dots and width 100: (100 - 72)/2 + 12 = 26, so
        // the centers fall at 26, 50 and 74.
        float startX = (getWidth() - count * radius * 4) / 2 + radius * 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.parseColor("#00CE97") : Color.parseColor("#D8D8D8"));
            canvas.drawCircle(startX + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }
}
