// Stand-in for the Tencent location SDK's TencentLocationListener (the SDK is not served).
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    /** status: 0 module off, 1 module on, 2 permission denied, 3 GPS on, 4 GPS off, 5 location switch off. */
    void onStatusUpdate(String name, int status, String desc);
}
