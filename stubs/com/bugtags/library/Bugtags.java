/*
 * Stand-in for the Bugtags crash-reporting SDK (com.bugtags.library:bugtags-lib, not on Maven
 * Central): the static calls the app makes. The outside service can't be had, so it reports to
 * the log: crashes through an uncaught-exception handler, and which activity was on screen.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;

public class Bugtags {
    private static final String TAG = "Bugtags";
    private static String currentActivity;

    public static void start(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashReporter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(previous));
    }

    public static void onResume(Activity activity) {
        currentActivity = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
        if (activity.getClass().getName().equals(currentActivity)) {
            currentActivity = null;
        }
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        // The service uses touches only for its in-app report button, which the stand-in has not.
    }

    private static final class CrashReporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashReporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            // Only logs the crash, then passes it on to the earlier handler. The Bugtags SDK
            // uploads the report to its service rather than only writing it to the log.
            Log.e(TAG, "crash in " + thread.getName() + " on " + currentActivity, error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
