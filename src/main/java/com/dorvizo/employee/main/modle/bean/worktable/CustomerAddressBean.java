/*
 * Moves one customer address as a Parcelable. writeToParcel writes the id, four strings and three
 * region ids, and the Parcel constructor, reached through CREATOR, reads them back. The
 * no-argument constructor gives ids of 0 and null strings, to be filled by setters or parsing.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One delivery address of a customer (getCustomerAddressByCustomerId, getCustomerAddressById);
 * passed to the edit screen as the Parcelable "data" extra.
 */
public class CustomerAddressBean implements Parcelable {
    /**
     * Defaults to 0 when unset or absent.
     */
    private int addressId;
    private String name;
    private String mobile;
    private String address;
    private String addressDetail;
    /**
     * Province, city and district ids as ints; they cross the parcel as ints and stay 0 when
     * unset.
     */
    private int provinceId;
    private int cityId;
    private int districtId;

    public CustomerAddressBean() {
    }

    /**
     * Reads in the exact order writeToParcel writes: an int, four strings, then three ints. A new
     * field must go at the same place in both methods, or later values shift into the wrong
     * fields.
     */
    protected CustomerAddressBean(Parcel in) {
        addressId = in.readInt();
        name = in.readString();
        mobile = in.readString();
        address = in.readString();
        addressDetail = in.readString();
        provinceId = in.readInt();
        cityId = in.readInt();
        districtId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(addressId);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(address);
        dest.writeString(addressDetail);
        dest.writeInt(provinceId);
        dest.writeInt(cityId);
        dest.writeInt(districtId);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so the content flags are 0.
        return 0;
    }

    /**
     * Must be public, static and named CREATOR; the platform looks it up by that name when it
     * reads the object back.
     */
    public static final Creator<CustomerAddressBean> CREATOR = new Creator<CustomerAddressBean>() {
        @Override
        public CustomerAddressBean createFromParcel(Parcel in) {
            return new CustomerAddressBean(in);
        }

        @Override
        public CustomerAddressBean[] newArray(int size) {
            return new CustomerAddressBean[size];
        }
    };

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }
}
