// Stand-in for the Tencent search SDK's Poi (the SDK is not served): a place near a reverse-geocoded point.
package com.tencent.lbssearch.httpresponse;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Poi {
    public String id;
    public String title;
    public String address;
    public LatLng latLng;
    /** Metres from the point asked about. */
    public double _distance;
}
