/*
 * The finger's current stroke is kept in path while it is drawn. On lift it is painted into
 * cacheBitmap through cacheCanvas and the path is emptied, so the bitmap holds every finished
 * stroke and onDraw shows the bitmap plus the stroke in progress. The bitmap is created in
 * onSizeChanged, so strokes finished before the first layout are not kept. Saving reads
 * cacheBitmap, optionally cropped to the drawn area, and writes it as PNG.
 */
package com.gartador.doctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handwritten signature pad. Strokes are drawn with a finger onto a transparent bitmap, which can
 * be cleared or saved as a PNG.
 */
public class LinePathView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Position of the previous touch event, used as the control point of the next curve segment.
     */
    private float lastX, lastY;
    /**
     * True once anything has been drawn since the last clear.
     */
    private boolean touched = false;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A black 10 px stroke with round caps and joins, so the segments of one stroke meet
        // without gaps or sharp corners.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old bitmap is copied into the new one at the top-left, so strokes survive a resize;
        // anything outside the new size is cut off.
        Bitmap old = cacheBitmap;
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        if (old != null) {
            cacheCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Finished strokes are drawn first, then the live path on top of them.
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set as the finger goes down, so a tap without movement already counts as drawn.
                touched = true;
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move draws a quadratic curve with the previous point as control and the
                // midpoint between the previous and current points as end, which smooths the line.
                // For example, last (0,0) and now (10,4) give control (0,0) and end (5,2).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // A final straight segment reaches the exact lift point. Then the stroke is
                // committed to the bitmap and the path is cleared for the next stroke.
                path.lineTo(x, y);
                if (cacheCanvas != null) {
                    cacheCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
        }
        // Updated after every action, including down, so the first move curves away from the down
        // point.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }

    public void clear() {
        if (cacheBitmap != null) {
            // Clearing makes every pixel transparent, which is exactly what cropBlank treats as
            // empty.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
        }
        path.reset();
        touched = false;
        invalidate();
    }

    public boolean getTouched() {
        return touched;
    }

    /**
     * Saves the signature as dir/signature.png.
     */
    public void save(String dir, boolean clearBlank, int blank) throws IOException {
        save(dir, "signature.png", clearBlank, blank);
    }

    /**
     * Saves the signature as dir/fileName in PNG. With clearBlank the empty margins are cut off,
     * keeping blank pixels around the strokes.
     */
    public void save(String dir, String fileName, boolean clearBlank, int blank) throws IOException {
        // Without clearBlank the full cache bitmap is written, blank margins included.
        Bitmap bitmap = clearBlank ? cropBlank(cacheBitmap, blank) : cacheBitmap;
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        // The stream is closed in finally even when compress throws. An IOException from opening
        // or closing the file reaches the caller.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Finds the bounding box of all pixels with non-zero alpha, widens it by blank pixels on each
     * side within the bitmap, and returns that region. Width 100 with strokes at x 10 to 20 and
     * blank 5 gives x 5 to 25.
     */
    private static Bitmap cropBlank(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The start values lie outside the bitmap, so the first opaque pixel sets all four bounds.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // If right is still -1, no opaque pixel was found, and the bitmap is returned whole.
        if (right < 0) {
            return bitmap;
        }
        // Clamping keeps the margin inside the bitmap: with blank 15, a left of 10 becomes 0, not
        // -5.
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(width - 1, right + blank);
        bottom = Math.min(height - 1, bottom + blank);
        // The +1 makes the bounds inclusive: left 5 and right 25 give a width of 21.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
