/*
 * Draws the scan overlay. It centers a square three fifths the size of the shorter side, dims
 * everything outside it and marks its corners. It then moves a line down the square and schedules
 * its own redraw.
 */
package aio.yftx.library.qrcode.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 取景框：盖在相机预览上，中间方框外压暗，框里一条扫描线上下移动。
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY_MS = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 重画取景框 */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        // For 1080x1920: size is 648 and the frame is (216, 636)-(864, 1284), with corner 64 and
        // thick 8 below.
        int size = Math.min(width, height) * 3 / 5;
        frame.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);

        // Four bands dim the areas above, left of, right of and below the square.
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(0xFF1AAD19);
        int corner = size / 10, thick = Math.max(4, size / 80);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // Advances by thick and wraps at size - thick, so with 648 and 8 the line runs 0, 8, … 632
        // and then back to 0; the guard avoids a zero or negative modulus when the view is tiny.
        lineOffset = size > thick ? (lineOffset + thick) % (size - thick) : 0;
        canvas.drawRect(frame.left + thick, frame.top + lineOffset, frame.right - thick,
                frame.top + lineOffset + thick / 2 + 1, paint);
        // Redraws only the square about every 20 ms, which is what animates the line.
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }
}
