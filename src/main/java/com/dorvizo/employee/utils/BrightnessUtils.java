/*
 * Maps a 0 to 255 level onto the window's 0.0 to 1.0 brightness.
 */
package com.dorvizo.employee.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window brightness.
 */
public class BrightnessUtils {

    /** Sets this window's brightness, 0 to 255 (255 = brightest); the system setting is untouched. */
    public static void setWindowBrightness(Activity activity, int brightness) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Values are clamped first: 128 gives about 0.502, 300 gives 1.0, -5 gives 0.0.
        lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        window.setAttributes(lp);
    }
}
