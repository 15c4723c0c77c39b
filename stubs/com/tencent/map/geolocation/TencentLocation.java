// Stand-in for the Tencent location SDK's TencentLocation (the SDK is not served): one position fix.
package com.tencent.map.geolocation;

/**
 * Only three getters here, far fewer than the SDK's TencentLocation.
 */
public interface TencentLocation {
    int ERROR_OK = 0;

    String getCity();

    double getLatitude();

    double getLongitude();
}
