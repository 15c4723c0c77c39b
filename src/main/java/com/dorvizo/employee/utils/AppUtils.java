/*
 * Reads the installed version name and appends it to the web view user agent.
 */
package com.dorvizo.employee.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

/**
 * App version and the web view user agent.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty version, giving a user agent ending in
            // "appName/".
            return "";
        }
    }

    /** The system web user agent followed by " appName/versionName". */
    public static String getUserAgent(Context context, String appName) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // When WebView cannot report its default, falls back to the JVM http.agent property,
            // then to an empty string.
            userAgent = System.getProperty("http.agent", "");
        }
        return userAgent + " " + appName + "/" + getVersionName(context);
    }
}
