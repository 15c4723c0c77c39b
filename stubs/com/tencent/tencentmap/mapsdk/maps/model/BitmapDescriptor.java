// Stand-in for the Tencent map SDK's BitmapDescriptor (the SDK is not served): a marker image, drawn as a coloured pin.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class BitmapDescriptor {
    final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
