/*
 * A custom-drawn on/off switch that keeps its state in one boolean. The constructor reads the
 * starting state from the android:checked attribute, and onMeasure gives a default size of 50 by
 * 30 dp. onDraw paints a pill-shaped track in the on or off colour with a white knob at the
 * matching end. Each click flips the state, redraws and tells the listener; isChecked reads the
 * state.
 */
package aio.yftx.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob; a click turns it over. The layout may
 * start it on with android:checked.
 */
public class SwitchButton extends View {

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the attribute straight from the raw attribute set under the Android namespace, and
        // is false when the view is built without attributes.
        checked = attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an exact size from the layout and caps the default at any at-most
        // limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height makes the track ends fully round. The knob radius is 85% of that, and
        // its centre sits one radius in from the left or the right end.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius * 0.85f, paint);
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener is called, so it receives the new value.
        // super.performClick then runs any OnClickListener.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    /** Told of every change made by a click. */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
