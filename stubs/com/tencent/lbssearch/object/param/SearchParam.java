// Stand-in for the Tencent search SDK's SearchParam (the SDK is not served): a keyword search in a
// region (city, optionally around a centre), paged.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class SearchParam {
    private String keyword;
    private int pageIndex = 1;
    private int pageSize = 10;
    private Region boundary;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam pageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public SearchParam pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SearchParam boundary(Region boundary) {
        this.boundary = boundary;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Region getBoundary() {
        return boundary;
    }

    /** A city to search in; autoExtend widens to everywhere when the city has no match. */
    public static class Region {
        private String poi;
        private boolean autoExtend = true;
        private LatLng center;

        public Region poi(String city) {
            this.poi = city;
            return this;
        }

        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }

        public Region center(LatLng center) {
            this.center = center;
            return this;
        }

        public String getPoi() {
            return poi;
        }

        public boolean isAutoExtend() {
            return autoExtend;
        }

        public LatLng getCenter() {
            return center;
        }
    }
}
