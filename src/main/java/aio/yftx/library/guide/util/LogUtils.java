/*
 * Writes a message to the debug log under the tag LogUtils.
 */
package aio.yftx.library.guide.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
