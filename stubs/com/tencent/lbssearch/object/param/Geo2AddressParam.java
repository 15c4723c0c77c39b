// Stand-in for the Tencent search SDK's Geo2AddressParam (the SDK is not served): reverse geocoding
// of a point, optionally with the places around it, paged.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Geo2AddressParam {
    private LatLng location;
    private boolean getPoi;
    private PoiOptions poiOptions = new PoiOptions();

    public Geo2AddressParam location(LatLng location) {
        this.location = location;
        return this;
    }

    public Geo2AddressParam getPoi(boolean getPoi) {
        this.getPoi = getPoi;
        return this;
    }

    public Geo2AddressParam setPoiOptions(PoiOptions options) {
        this.poiOptions = options;
        return this;
    }

    public LatLng getLocation() {
        return location;
    }

    public boolean isGetPoi() {
        return getPoi;
    }

    public PoiOptions getPoiOptions() {
        return poiOptions;
    }

    /** Paging and policy of the places listed around the point (radius 1000 m). */
    public static class PoiOptions {
        private int pageIndex = 1;
        private int pageSize = 10;
        private int policy = 1;

        public PoiOptions setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public PoiOptions setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Stored but never read by this stub's geo2address, so unlike the web service's POI policy
         * it does not change which nearby places come back or their order.
         */
        public PoiOptions setPolicy(int policy) {
            this.policy = policy;
            return this;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPolicy() {
            return policy;
        }
    }
}
