package com.gartador.doctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.gartador.doctor.R;

/**
 * 带刻度的尺子
 */
public abstract class BaseScaleView extends View {

    /**
     * 最小刻度值
     **/
    protected int minValue;
    /**
     * 最大刻度值
     **/
    protected int maxValue;
    /**
     * 刻度项总数
     **/
    protected int count;
    protected int unitWidth;
    protected int tickSpacing;
    protected int labelSpacing;
    protected int markWidth;
    protected int markHeight;
    protected int majorInterval;
    protected int minorInterval;

    protected int scrollOffset;
    protected int touchSlop;
    protected OnScrollListener scrollListener;
    protected Scroller scroller;

    protected boolean floatStyleable = false;

    public BaseScaleView(Context context) {
        super(context);
        initAttributes(null);
    }

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * init the scale view element
     */
    protected abstract void initScale();

    public int getCount() {
        return count;
    }

    /**
     * init the custom attributes
     *
     * @param attrs the attributes set
     */
    protected void initAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ScaleView);
        minValue = array.getInteger(1, 0);
        maxValue = array.getInteger(0, 200);
        tickSpacing = array.getDimensionPixelOffset(3, 15);
        labelSpacing = array.getDimensionPixelOffset(2, 20);
        array.recycle();
        scroller = new Scroller(getContext());
        initScale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);

        drawScale(canvas, paint);

        drawMarks(canvas, paint);

        drawLabels(canvas, paint);

        super.onDraw(canvas);
    }

    /**
     * draw the scale main part
     *
     * @param canvas the canvas
     * @param paint  the paint
     */
    protected abstract void drawScale(Canvas canvas, Paint paint);

    /**
     * draw the scale tick
     *
     * @param canvas the canvas
     * @param paint  the paint
     */
    protected abstract void drawMarks(Canvas canvas, Paint paint);

    /**
     * draw the scale label
     *
     * @param canvas the canvas
     * @param paint  the paint
     */
    protected abstract void drawLabels(Canvas canvas, Paint paint);

    /**
     * interface callback update data
     *
     * @param curScale the data value which to be update
     */
    public abstract void onScaleChanged(int curScale);

    /**
     * set the current value
     * 设置当前值
     *
     * @param curScale set the current selected value
     */
    public void setCurScale(int curScale) {
        if (curScale < minValue || curScale > maxValue) {
            return;
        }

        onScaleChanged(curScale);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    public void smoothScrollBy(int dx, int dy) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public void setMaxCount(int maxCount) {
        maxValue = maxCount;
        postInvalidate();
    }

    public boolean getFloatStyleable() {
        return floatStyleable;
    }

    // callback scroll val
    public interface OnScrollListener {
        void onScrolled(BaseScaleView scaleView);
    }

}
