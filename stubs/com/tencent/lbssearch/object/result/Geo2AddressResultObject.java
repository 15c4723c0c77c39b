// Stand-in for the Tencent search SDK's Geo2AddressResultObject (the SDK is not served): a
// reverse-geocoded point with one page of the places around it.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.Poi;

import java.util.List;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        /** All places around the point, not only this page. */
        public int poi_count;
        public List<Poi> pois;
    }
}
