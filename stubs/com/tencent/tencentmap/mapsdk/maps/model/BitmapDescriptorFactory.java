// Stand-in for the Tencent map SDK's BitmapDescriptorFactory (the SDK is not served).
package com.tencent.tencentmap.mapsdk.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The default pin: red. */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0xFFE53935);
    }
}
