/*
 * Has only getters, so values come from parsing; absent keys give 0, 0.0 or null.
 */
package com.dorvizo.employee.main.modle.bean.errand;

/**
 * data of GetStore, cached whole as JSON. A provider status of 0 means the store may call it.
 */
public class StoreBean {
    /**
     * Each of the four status fields is read on its own. Since 0 means the provider may be called,
     * a field missing from the response (left at 0) also counts as allowed.
     */
    private int dadaStatus;
    private int sfStatus;
    private int meiTuanStatus;
    private int ftimelyDeliveryStatus;
    private String subStoreName;
    private String fullAddress;
    private String cityName;
    private double latitude;
    private double longitude;

    public int getDadaStatus() {
        return dadaStatus;
    }

    public int getSfStatus() {
        return sfStatus;
    }

    public int getMeiTuanStatus() {
        return meiTuanStatus;
    }

    public int getFtimelyDeliveryStatus() {
        return ftimelyDeliveryStatus;
    }

    public String getSubStoreName() {
        return subStoreName;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getCityName() {
        return cityName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
