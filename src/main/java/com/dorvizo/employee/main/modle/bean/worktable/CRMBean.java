/*
 * Mutable, Serializable record of one listed customer, moved between screens whole. It holds two
 * separate positions, the customer's and the company's, each as a latitude/longitude pair of
 * doubles.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

import java.io.Serializable;

/**
 * One row of the customer list (getCustomerList); passed between screens as the "data" extra.
 */
public class CRMBean implements Serializable {
    /**
     * No serialVersionUID is declared, so Java computes one from the class shape; adding or
     * removing a field changes it, and copies serialized earlier no longer read back. The id is 0
     * when absent.
     */
    private int customerId;
    private String code;
    private String name;
    /**
     * mobile and telephone are two separate numbers, both nullable strings.
     */
    private String mobile;
    private String telephone;
    private String remark;
    private String address;
    private String addressDetail;
    private String companyName;
    /**
     * Customer position as doubles that stay 0.0 when absent. 0.0/0.0 is also a real point on the
     * equator, so an unset position can't be told from a real one by value alone.
     */
    private double cusLatitude;
    private double cusLongitude;
    /**
     * Company position, kept apart from the customer's so the two can differ; both pairs default
     * to 0.0 and the setters accept any double.
     */
    private double companyLatitude;
    private double companyLongitude;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public double getCusLatitude() {
        return cusLatitude;
    }

    public void setCusLatitude(double cusLatitude) {
        this.cusLatitude = cusLatitude;
    }

    public double getCusLongitude() {
        return cusLongitude;
    }

    public void setCusLongitude(double cusLongitude) {
        this.cusLongitude = cusLongitude;
    }

    public double getCompanyLatitude() {
        return companyLatitude;
    }

    public void setCompanyLatitude(double companyLatitude) {
        this.companyLatitude = companyLatitude;
    }

    public double getCompanyLongitude() {
        return companyLongitude;
    }

    public void setCompanyLongitude(double companyLongitude) {
        this.companyLongitude = companyLongitude;
    }
}
