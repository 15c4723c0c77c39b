/*
 * Filters repeated clicks using one static record of the last accepted click id and time, shared
 * by every button in the process.
 */
package com.dorvizo.employee.utils;

public class ButtonUtils {

    private static long lastClickTime = 0;
    private static long intervalMillis = 1000L;
    private static int lastClickId = -1;

    private static String logTag = "ButtonUtils";

    /**
     * 判断是否为快速重复点击
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, intervalMillis);
    }

    /**
     * 判断是否为快速重复点击
     */
    public static boolean isFastDoubleClick(int clickId) {
        return isFastDoubleClick(clickId, intervalMillis);
    }

    /**
     * 判断是否为快速重复点击
     */
    public static boolean isFastDoubleClick(int clickId, long intervalTime) {
        long time = System.currentTimeMillis();
        long offsetTime = time - lastClickTime;
        // A click is blocked only when its id repeats within the interval, and a blocked click
        // does not update the time; with 1000 ms, clicks at T, T+800 and T+1100 give false, true,
        // false.
        if (lastClickId == clickId && lastClickTime > 0 && offsetTime <= intervalTime) {
            LogUtils.warning(logTag, "isFastDoubleClick>>>>>>短时间内按钮多次触发，已屏蔽");
            return true;
        } else {
            // A different id always passes and becomes the new record, so alternating between two
            // buttons is never blocked.
            lastClickTime = time;
            lastClickId = clickId;
            LogUtils.warning(logTag, "isFastDoubleClick>>>>>>短时间内按钮第一次触发");
            return false;
        }
    }

}
