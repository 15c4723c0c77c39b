// Stand-in for the Tencent location SDK's TencentLocationManager (the SDK is not served): fixes come
// from Android's LocationManager (which Robolectric can set), the city from the place list of the
// search stand-in. Listeners are called on the main thread.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.LocalPlaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> active = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    /** One manager per application; a null context gives the current one. */
    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance == null || (app != null && instance.context != app)) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /** 0 when registered; 1 when the device has no location service. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        LocationManager lm = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || listener == null) {
            return 1;
        }
        removeUpdates(listener);
        List<String> providers = new ArrayList<>();
        if (request == null || request.isAllowGPS()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(lm.getAllProviders());
        if (providers.isEmpty()) {
            return 1;
        }
        LocationListener bridge = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, LocationManager.GPS_PROVIDER.equals(provider) ? 3 : 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, LocationManager.GPS_PROVIDER.equals(provider) ? 4 : 0, "disabled");
            }
        };
        long interval = request == null ? 5000 : request.getInterval();
        try {
            Location last = null;
            for (String provider : providers) {
                lm.requestLocationUpdates(provider, interval, 0f, bridge, Looper.getMainLooper());
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            active.put(listener, bridge);
            // The last known position is the first fix, as a device with a recent fix gives one at once.
            if (last != null) {
                Location first = last;
                mainHandler.post(() -> {
                    if (active.get(listener) == bridge) {
                        bridge.onLocationChanged(first);
                    }
                });
            }
            return 0;
        } catch (SecurityException e) {
            lm.removeUpdates(bridge);
            mainHandler.post(() -> listener.onStatusUpdate(LocationManager.GPS_PROVIDER, 2, "permission denied"));
            return 0;
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener bridge = active.remove(listener);
        if (bridge != null && context != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(bridge);
            }
        }
    }

    private static final class Fix implements TencentLocation {
        private final double latitude;
        private final double longitude;
        private final String city;

        Fix(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The city is that of the nearest LocalPlaces entry within 50 km, and empty farther
            // out, not the SDK's own reverse geocoding, so fixes far from every listed place have
            // no city.
            city = LocalPlaces.cityAt(latitude, longitude);
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }
    }
}
