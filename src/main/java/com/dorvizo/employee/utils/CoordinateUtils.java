/*
 * Converts map coordinates: a LatLng to a GeoPoint in integer millionths of a degree, and a GCJ-02
 * latitude/longitude pair to BD-09.
 */
package com.dorvizo.employee.utils;

import com.tencent.map.lib.models.GeoPoint;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * 坐标转换工具类
 */

public class CoordinateUtils {

    /**
     * 将LatLng转换为GeoPoint
     */
    public static GeoPoint toGeoPoint(LatLng point) {
        // The int cast truncates toward zero, so 39.9087654 gives 39908765.
        return new GeoPoint(
                (int) (point.getLatitude() * 1E6),
                (int) (point.getLongitude() * 1E6));
    }

    /**
     * 经纬度转换
     */
    public static double[] gcj02ToBd09(double gcjLat, double gcjLng) {
        double PI = Math.PI;

        double x = gcjLng, y = gcjLat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;

        // The result is {lat, lng}, the same order as the arguments.
        return new double[]{bdLat, bdLng};
    }

}
