/*
 * Draws one horizontal stroke on a LinePathView by sending touch events straight to it, under
 * Robolectric's native graphics, and checks that getTouched() turns true. It then saves the
 * drawing as the signature screen does and decodes the PNG, checking its cropped size, the ink at
 * its centre and the transparent margin. Finally it checks that clear() turns getTouched() false
 * again.
 */
package com.gartador.doctor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A signature drawn with a finger is saved as a PNG, cut to the strokes plus the blank margin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinePathViewTest {

    @Test
    public void savesTheDrawnStrokeToAFile() throws Exception {
        LinePathView view = new LinePathView(RuntimeEnvironment.getApplication(), null);
        // Layout gives the view the 300 by 200 bounds that the touches below fall inside.
        view.layout(0, 0, 300, 200);
        assertFalse(view.getTouched());
        touch(view, MotionEvent.ACTION_DOWN, 50, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150, 100);
        touch(view, MotionEvent.ACTION_UP, 200, 100);
        assertTrue(view.getTouched());

        // as MineSignatureActivity saves it
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sign");
        view.save(dir.getPath(), true, 10);
        // Traced through the assertions: a stroke length of 150 (50 to 200), plus 10 for its
        // width, plus 10 of margin on each side gives a width of 180, and 10 + 20 gives a height
        // of 30, each within 2 px.
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "signature.png").getPath());
        // the stroke (10 px wide) from x 50 to 200 at y 100, and 10 px on each side
        assertEquals(150 + 10 + 20, saved.getWidth(), 2);
        assertEquals(10 + 20, saved.getHeight(), 2);
        // The centre of the crop lies on the stroke, so it must be opaque black; (2, 2) lies in
        // the margin, so it must be fully transparent rather than painted.
        assertEquals(Color.BLACK, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));

        view.clear();
        assertFalse(view.getTouched());
    }

    /**
     * Each event uses the same time as its down time and event time, with metaState 0, and is
     * dispatched to the view directly, so no window is involved.
     */
    private static void touch(LinePathView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
