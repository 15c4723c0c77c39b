/*
 * Wraps android.util.Log for five levels, writing only when debugEnabled is true and logging a
 * null message as an empty string.
 */
package com.dorvizo.employee.utils;

import android.util.Log;

/**
 * Logs工具类
 */

public class LogUtils {

    /**
     * With this constant false, every method here returns without logging.
     */
    private static final boolean debugEnabled = false;

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            // A null message is replaced because Log does not accept one.
            Log.v(tag, msg == null ? "" : msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg == null ? "" : msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg == null ? "" : msg);
        }
    }

    public static void warning(String tag, String msg) {
        if (debugEnabled) {
            Log.w(tag, msg == null ? "" : msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg == null ? "" : msg);
        }
    }

}
