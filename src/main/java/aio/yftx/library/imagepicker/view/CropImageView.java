/*
 * Shows a bitmap under a fixed frame centred in the view, lets the user drag and pinch-zoom the
 * bitmap, and cuts out what lies inside the frame. All placement lives in one Matrix. setImage and
 * onSizeChanged both call reset, which sizes the frame and fits the image so it covers the frame.
 * The two gesture detectors then post-multiply scale and translation onto that matrix, and both
 * onDraw and crop read it. crop copies the matrix, moves the frame's top-left corner to the origin
 * and scales the frame to the requested output size.
 */
package aio.yftx.library.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪视图：中间一个固定的裁剪框，图片可拖动、双指缩放，{@link #crop} 取出框内的部分。
 */
public class CropImageView extends View {

    /** 裁剪框的形状 */
    public enum Style {
        RECTANGLE
    }

    /**
     * Maps bitmap pixels to view pixels; gestures only post-concatenate onto it, so each change
     * applies in screen space on top of the earlier ones.
     */
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    /**
     * Shared by the bitmap draw and the overlay; onDraw sets its style and colour again before
     * each overlay pass.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector moveDetector;
    private Bitmap bitmap;
    private int focusWidth, focusHeight;

    public CropImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, and scaling about the focus
                // point keeps the spot under the fingers in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        moveDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the previous event, measured opposite
                // to the finger's motion, hence the negation.
                matrix.postTranslate(-dx, -dy);
                invalidate();
                return true;
            }
        });
    }

    /** 要裁的图，及裁剪框的宽高（像素，放不下时等比缩小） */
    public void setImage(Bitmap bitmap, int focusWidth, int focusHeight) {
        this.bitmap = bitmap;
        this.focusWidth = focusWidth;
        this.focusHeight = focusHeight;
        // reset does nothing until the view has a width, so a call made before layout is completed
        // later by onSizeChanged.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        reset();
    }

    /** 框居中，图按能铺满框的大小居中 */
    private void reset() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // Shrinks the frame to at most 90% of the view in each direction and never enlarges it: a
        // 1080x1920 view and a 1200x600 frame give min(1, min(972/1200, 1728/600)) = 0.81, so the
        // frame is 972x486.
        float fit = Math.min(1f, Math.min(getWidth() * 0.9f / focusWidth, getHeight() * 0.9f / focusHeight));
        float fw = focusWidth * fit, fh = focusHeight * fit;
        frame.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
        // Max rather than min, so the image covers the whole frame: a 4000x3000 bitmap in that
        // 972x486 frame takes max(0.243, 0.162) = 0.243 and is drawn 972x729, overflowing above
        // and below.
        float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap on the frame's centre.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a two-finger gesture can pan and zoom at once;
        // returning true keeps the rest of the gesture coming here.
        scaleDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The dimming mask is four rectangles around the frame, so the frame area itself stays
        // unshaded.
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }

    /** 框内的部分，缩放到 outX x outY */
    public Bitmap crop(int outX, int outY) {
        // The output has the requested size whatever the frame's aspect ratio; parts of the frame
        // not covered by the image stay transparent.
        Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix(matrix);
        // The frame's top-left corner becomes the output origin, then the frame is scaled to the
        // output: a 972x486 frame cut to 600x300 scales by about 0.617 on both axes.
        m.postTranslate(-frame.left, -frame.top);
        m.postScale(outX / frame.width(), outY / frame.height());
        new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
