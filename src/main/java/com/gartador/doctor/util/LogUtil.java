/*
 * Thin wrappers over android.util.Log. log writes at info level and d and debug at debug level,
 * and the one-argument forms use the shared "doctor" tag.
 */
package com.gartador.doctor.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "doctor";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
