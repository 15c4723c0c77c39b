// Stand-in for the Tencent search SDK's TencentSearch (the SDK is not served; its web service
// can't be had): searches the small place list of LocalPlaces by keyword, city and distance, and
// lists the places around a point, with paging. Answers arrive on the main thread, like the SDK's.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TencentSearch {
    /** Status and message of a request with missing parameters. */
    private static final int BAD_PARAMS = 310;
    /** Radius of the places listed around a reverse-geocoded point. */
    private static final double NEARBY_RADIUS = 1000;
    private static final int MAX_PAGE_SIZE = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored in this stub and nothing goes over the network: searches and reverse
     * geocoding are answered from LocalPlaces' list, whereas the Tencent search SDK sends each
     * request to its web service.
     */
    public TencentSearch(Context context) {
    }

    @SuppressWarnings("unchecked")
    public <T> void search(SearchParam param, HttpResponseListener<T> listener) {
        String keyword = param == null ? null : param.getKeyword();
        if (keyword == null || keyword.trim().isEmpty()) {
            fail(listener, "请求参数信息有误: keyword");
            return;
        }
        String needle = keyword.trim().toLowerCase(Locale.ROOT);
        SearchParam.Region region = param.getBoundary();
        String city = region == null ? null : region.getPoi();
        LatLng center = region == null ? null : region.getCenter();

        // Matching here is a plain case-insensitive substring test on title and address within the
        // city, far narrower than the web service's keyword search and its ranking.
        List<LocalPlaces.Place> matches = match(needle, city);
        if (matches.isEmpty() && region != null && region.isAutoExtend()) {
            matches = match(needle, null);
        }
        if (center != null) {
            matches.sort(Comparator.comparingDouble(p -> LocalPlaces.distance(center.latitude, center.longitude, p.lat, p.lng)));
        }

        SearchResultObject result = new SearchResultObject();
        result.count = matches.size();
        result.data = new ArrayList<>();
        for (LocalPlaces.Place p : page(matches, param.getPageIndex(), param.getPageSize())) {
            SearchResultObject.SearchResultData d = new SearchResultObject.SearchResultData();
            d.id = p.id;
            d.title = p.title;
            d.address = p.address;
            d.latLng = new LatLng(p.lat, p.lng);
            d.distance = center == null ? 0 : LocalPlaces.distance(center.latitude, center.longitude, p.lat, p.lng);
            result.data.add(d);
        }
        deliver(listener, (T) result);
    }

    @SuppressWarnings("unchecked")
    public <T> void geo2address(Geo2AddressParam param, HttpResponseListener<T> listener) {
        LatLng location = param == null ? null : param.getLocation();
        if (location == null) {
            fail(listener, "请求参数信息有误: location");
            return;
        }
        // Only poi_count and pois are filled; the web service's reverse geocoding also gives the
        // point's address, which this stub's result does not carry.
        Geo2AddressResultObject result = new Geo2AddressResultObject();
        result.result = new Geo2AddressResultObject.ReverseAddressResult();
        if (param.isGetPoi()) {
            List<LocalPlaces.Place> near = new ArrayList<>();
            for (LocalPlaces.Place p : LocalPlaces.all()) {
                if (LocalPlaces.distance(location.latitude, location.longitude, p.lat, p.lng) <= NEARBY_RADIUS) {
                    near.add(p);
                }
            }
            near.sort(Comparator.comparingDouble(p -> LocalPlaces.distance(location.latitude, location.longitude, p.lat, p.lng)));
            result.result.poi_count = near.size();
            result.result.pois = new ArrayList<>();
            Geo2AddressParam.PoiOptions options = param.getPoiOptions();
            for (LocalPlaces.Place p : page(near, options.getPageIndex(), options.getPageSize())) {
                Poi poi = new Poi();
                poi.id = p.id;
                poi.title = p.title;
                poi.address = p.address;
                poi.latLng = new LatLng(p.lat, p.lng);
                poi._distance = LocalPlaces.distance(location.latitude, location.longitude, p.lat, p.lng);
                result.result.pois.add(poi);
            }
        }
        deliver(listener, (T) result);
    }

    private static List<LocalPlaces.Place> match(String needle, String city) {
        List<LocalPlaces.Place> list = new ArrayList<>();
        for (LocalPlaces.Place p : LocalPlaces.all()) {
            if (LocalPlaces.inCity(p, city)
                    && (p.title.toLowerCase(Locale.ROOT).contains(needle) || p.address.toLowerCase(Locale.ROOT).contains(needle))) {
                list.add(p);
            }
        }
        return list;
    }

    /** 1-based pages; the page size is kept within 1..20 as the web service does. */
    private static <E> List<E> page(List<E> all, int pageIndex, int pageSize) {
        int size = Math.max(1, Math.min(MAX_PAGE_SIZE, pageSize));
        int from = (Math.max(1, pageIndex) - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private <T> void deliver(HttpResponseListener<T> listener, T result) {
        if (listener != null) {
            mainHandler.post(() -> listener.onSuccess(200, result));
        }
    }

    private <T> void fail(HttpResponseListener<T> listener, String message) {
        if (listener != null) {
            mainHandler.post(() -> listener.onFailure(BAD_PARAMS, message, new IllegalArgumentException(message)));
        }
    }
}
