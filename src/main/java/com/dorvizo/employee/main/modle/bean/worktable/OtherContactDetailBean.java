/*
 * Plain holder for one contact in full: id, name, two phone numbers, a position, two address texts
 * and a remark, all stored as set without checks.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * One other contact in full (getCustomerContactsById).
 */
public class OtherContactDetailBean {
    private int contactsId;
    private String name;
    private String mobile;
    /**
     * A second number beside mobile; the two fields are set independently.
     */
    private String telephone;
    /**
     * Primitive doubles default to 0.0, so an unset position reads as 0, 0, the same as a real
     * point at that spot.
     */
    private double latitude;
    private double longitude;
    /**
     * Two separate texts; nothing here joins address and addressDetail, so a caller showing a full
     * address combines them itself.
     */
    private String address;
    private String addressDetail;
    private String remark;

    public int getContactsId() {
        return contactsId;
    }

    public void setContactsId(int contactsId) {
        this.contactsId = contactsId;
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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
