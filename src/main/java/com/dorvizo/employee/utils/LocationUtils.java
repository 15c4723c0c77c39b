/*
 * Tracks at most one Tencent location listener per Activity class, keyed by the context's class
 * name in a static map. Registering for one class first stops and drops the listeners of every
 * other class, and a new listener replaces and stops the previous one for the same class. Removal
 * calls TencentLocationManager.removeUpdates before deleting the map entry, and registerListener
 * itself requests no updates.
 */
package com.dorvizo.employee.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocationUtils {

    private static String logTag = "LocationUtil";
    private volatile static LocationUtils instance = null;

    /**
     * The key is the fully qualified class name, so two live instances of the same Activity class
     * share one slot.
     */
    private static Map<String, TencentLocationListener> listeners;

    private LocationUtils() {
        // Created in the constructor, so the map exists only once getInstance has run; the
        // instance methods are reached through it.
        listeners = new HashMap<>();
    }

    public static LocationUtils getInstance() {
        if (instance == null) {
            synchronized (LocationUtils.class) {
                if (instance == null) {
                    instance = new LocationUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 注册位置监听
     */
    public void registerListener(Context context, TencentLocationListener listener) {
        // Clears every other class's listener first, so only the calling screen keeps location
        // updates.
        removeListenersExcept(context);

        if (context != null) {
            // A listener this class registered before stops its updates, so it is not left
            // registered once its slot is taken.
            TencentLocationListener old = listeners.put(context.getClass().getName(), listener);
            // Registering the same listener again leaves it running.
            if (old != null && old != listener) {
                TencentLocationManager.getInstance(context).removeUpdates(old);
            }
        }
    }

    /**
     * 只移除和context不相等的Listener
     */
    public void removeListenersExcept(Context context) {
        Iterator<Map.Entry<String, TencentLocationListener>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TencentLocationListener> entry = iterator.next();
            // Entries belonging to the given context's class are kept; every other entry is
            // stopped and removed.
            if (context != null && TextUtils.equals(entry.getKey(), context.getClass().getName())) {
                continue;
            }

            TencentLocationListener listener = entry.getValue();
            if (listener != null) {
                TencentLocationManager.getInstance(context).removeUpdates(listener);
                LogUtils.debug(logTag, "移除位置监听1:" + entry.getKey());
            }
            // Iterator.remove avoids a ConcurrentModificationException when deleting during
            // iteration.
            iterator.remove();
        }
    }

    /**
     * 只移除和context相等的Listener
     */
    public void removeListenersFor(Context context) {
        if (context == null) {
            return;
        }

        Iterator<Map.Entry<String, TencentLocationListener>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TencentLocationListener> entry = iterator.next();
            // Matches by class name, so this removes the listener registered by any instance of
            // that class.
            if (TextUtils.equals(entry.getKey(), context.getClass().getName())) {
                TencentLocationListener listener = entry.getValue();
                if (listener != null) {
                    TencentLocationManager.getInstance(context).removeUpdates(listener);
                    LogUtils.debug(logTag, "移除位置监听2:" + entry.getKey());
                }
                iterator.remove();
            }
        }
    }

}
