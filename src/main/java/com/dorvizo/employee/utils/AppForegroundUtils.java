/*
 * Toggles one window flag; a null activity or window is ignored, and the effect lasts only as long
 * as that window.
 */
package com.dorvizo.employee.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while a payment-code screen is in the foreground.
 */
public class AppForegroundUtils {

    /** true (onResume): the window keeps the screen on; false (onPause): the flag is cleared. */
    public static void setAppForeground(Activity activity, boolean foreground) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // Clearing a flag that was never added leaves the window unchanged, so a false call
        // without a prior true has no effect.
        if (foreground) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
