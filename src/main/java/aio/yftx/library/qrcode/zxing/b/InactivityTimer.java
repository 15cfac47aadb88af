/*
 * Finishes the given activity after five minutes (300000 ms) with no onActivity call; the
 * countdown starts on construction.
 */
package aio.yftx.library.qrcode.zxing.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 闲置计时：扫码页五分钟没有扫出东西就关掉，省电。
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /** 有动静了，重新计时 */
    public void onActivity() {
        // Removing before posting keeps a single pending finish, so each call restarts the full
        // delay.
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    /** 停止计时 */
    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
