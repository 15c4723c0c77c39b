/*
 * Moves one search hit between screens as a Parcelable. writeToParcel writes the five fields, and
 * the Parcel constructor, reached through CREATOR, reads them back in the same order. The fields
 * are public as well as behind accessors.
 */
package com.dorvizo.employee.main.modle.bean.errand;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * One place from the map search: id, title, address, position and the distance in metres from the
 * search centre (0 when the search had none). Parcelable: screens hand it back as an Intent extra.
 */
public class SearchResultBean implements Parcelable {
    /**
     * Public so other classes can assign the fields directly, as DeliveryAddressBean does when it
     * rebuilds the place.
     */
    public String id;
    public String title;
    public String address;
    public LatLng latLng;
    public double distance;

    public SearchResultBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so a swapped pair would silently mix up the values.
     */
    protected SearchResultBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        address = in.readString();
        // The class loader of LatLng is passed so the nested Parcelable's class can be found when
        // it is read back.
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        distance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeParcelable(latLng, flags);
        dest.writeDouble(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchResultBean> CREATOR = new Creator<SearchResultBean>() {
        @Override
        public SearchResultBean createFromParcel(Parcel in) {
            return new SearchResultBean(in);
        }

        @Override
        public SearchResultBean[] newArray(int size) {
            return new SearchResultBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
