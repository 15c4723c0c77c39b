// Stand-in for the Tencent search SDK's SearchResultObject (the SDK is not served): one page of a keyword search.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class SearchResultObject extends BaseObject {
    /** All matches, not only this page. */
    public int count;
    public List<SearchResultData> data;

    public static class SearchResultData {
        public String id;
        public String title;
        public String address;
        public LatLng latLng;
        /** Metres from the region's centre; 0 without one. */
        public double distance;
    }
}
