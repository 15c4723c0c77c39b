/*
 * Runs a task on the main thread: at once when the caller is already there, otherwise posted to
 * the main looper's queue.
 */
package com.dorvizo.employee.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers.
 */
public class Utils {

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
