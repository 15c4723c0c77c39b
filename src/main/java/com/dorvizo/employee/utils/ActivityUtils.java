/*
 * Two independent checks that return false for a null context; isValidContext relies on
 * findActivity to reach an Activity behind wrapper contexts.
 */
package com.dorvizo.employee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks on contexts and the network.
 */
public class ActivityUtils {

    /**
     * A context is valid when it is not null and, if it is (or wraps) an Activity, that activity
     * is neither finishing nor destroyed.
     */
    public static boolean isValidContext(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        if (activity != null) {
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A context with no Activity behind it, such as the application context, counts as valid.
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // Looked up through the application context; a missing service reads as no network.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Reports a connected active network only; it says nothing about whether a server is
        // reachable.
        return info != null && info.isConnected();
    }

    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so it is tested inside the loop; unwrapping stops
        // at the first context that is not a wrapper and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
