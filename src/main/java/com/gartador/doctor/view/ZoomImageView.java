/*
 * The drawn matrix is baseMatrix, which fits the drawable into the view, followed by zoomMatrix,
 * which holds the user's pinch and drag in view coordinates. applyMatrix joins the two and hands
 * the result to the ImageView. scale tracks the total zoom factor held in zoomMatrix and is kept
 * between 1 and MAX_SCALE. A new drawable, a size change and a double tap each drop the zoom.
 */
package com.gartador.doctor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture fits the view and can be zoomed with two fingers (up to 4x), dragged
 * while zoomed, and reset with a double tap.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to be used when drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture factor is clamped so that scale times factor stays within 1 to 4. At
                // scale 3 a factor of 2 becomes 4/3, reaching 4; at scale 2 a factor of 0.4
                // becomes 0.5.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                // Reaching the lower limit counts as back to fit. scale is then set to exactly 1
                // and the zoom matrix is cleared below, so the picture returns to its fitted place
                // rather than staying scaled about the focus point.
                boolean atFit = factor <= 1f / scale;
                scale = atFit ? 1f : scale * factor;
                // Scaling about the fingers' focus point keeps the point between the fingers still
                // on screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (atFit) {
                    zoomMatrix.reset();
                }
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags move the picture only while it is zoomed. distanceX and distanceY are the
                // previous minus the current position, hence the negation.
                if (scale > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scale = 1f;
                zoomMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The fit is redone on both a new drawable and a size change because it needs both.
        // fitImage returns early until both are known.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centers the picture inside the view at the largest size that fits, and drops any zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales uniformly so the whole picture fits, and splits the leftover space evenly.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, so focus points and drag distances stay in
        // view pixels.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event: the scale detector handles two-finger pinches, and the
        // gesture detector handles drags and double taps.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the pager around the image must not take the drag.
        if (getParent() != null) {
            // Released again once scale is back to 1 with a single finger down, so the parent can
            // page.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Always consuming keeps the whole gesture in this view.
        return true;
    }
}
