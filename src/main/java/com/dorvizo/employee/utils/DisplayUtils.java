/*
 * Converts between dp, sp and pixels using display density, and reads the screen width and height
 * from an Activity's default display.
 */
package com.dorvizo.employee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕尺寸转换
 */

public class DisplayUtils {

    /**
     * 获取设备的密度scale
     */
    public static float getDensity() {
        // System resources carry the device display metrics rather than a context's own
        // configuration.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * 根据屏幕密度将DP转成PX
     */
    public static int dpToPx(float dp) {
        // 获取屏幕密度
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据屏幕密度将PX转成DP
     */
    public static float pxToDp(int px) {
        // 获取屏幕密度
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // No rounding here, so the result may be fractional; 28 px at density 2.75 gives about
        // 10.18 dp.
        return px / scale;
    }

    /**
     * PX 到 SP 的转换
     */
    public static int pxToSp(Context context, float px) {
        // 获取屏幕密度
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so the same px gives a smaller sp
        // when fonts are enlarged.
        return (int) (px / scaledDensity + 0.5f);
    }

    /**
     * SP 到 PX 的转换
     */
    public static int spToPx(Context context, float sp) {
        // 获取屏幕密度
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // The context must be an Activity; any other context throws ClassCastException here.
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

}
