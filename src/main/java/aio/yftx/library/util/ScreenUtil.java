package aio.yftx.library.util;

import android.content.Context;

public class ScreenUtil {

    /** The screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
