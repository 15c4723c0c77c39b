/*
 * Mutable holder pairing a place name with a Tencent Map SDK LatLng; both start null and are
 * filled through the setters.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * A place handed to a map app for a route: its name and its position (GCJ-02).
 */
public class MapPointBean {
    private String name;
    /**
     * The LatLng object is stored by reference, not copied.
     */
    private LatLng latLng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
