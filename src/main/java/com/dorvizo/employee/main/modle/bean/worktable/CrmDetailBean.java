/*
 * Mutable detail record of one customer: the list fields plus a company address in two parts and
 * three counts. Unlike CRMBean it is not Serializable, so it can't go into an Intent as a
 * Serializable extra. Every field has a plain getter and setter with no checks.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * A customer's details (getCustomerDetail, saveCustomer) with the counts of its other contacts, delivery addresses and invoice titles.
 */
public class CrmDetailBean {
    /**
     * Identifies the customer; 0 when the value was absent.
     */
    private int customerId;
    private String code;
    private String name;
    private String mobile;
    private String telephone;
    /**
     * Customer position as doubles that stay 0.0 when absent, so 0.0/0.0 is both the default and a
     * real point.
     */
    private double cusLatitude;
    private double cusLongitude;
    /**
     * address and addressDetail describe the customer's place; companyAddress and
     * companyAddressDetail below are a separate pair for the company, in the same two-part form.
     */
    private String address;
    private String addressDetail;
    private String remark;
    private String companyName;
    /**
     * Company position, independent of the customer's; the setters don't check ranges, so any
     * double is kept.
     */
    private double companyLatitude;
    private double companyLongitude;
    private String companyAddress;
    private String companyAddressDetail;
    /**
     * The three counts are ints from the response. They count related rows but hold none of them,
     * so showing those rows takes their own lists.
     */
    private int contactsCount;
    private int deliveryCount;
    private int invoiceCount;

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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyAddressDetail() {
        return companyAddressDetail;
    }

    public void setCompanyAddressDetail(String companyAddressDetail) {
        this.companyAddressDetail = companyAddressDetail;
    }

    public int getContactsCount() {
        return contactsCount;
    }

    /**
     * The counts have setters, so a local change such as deliveryCount going from 2 to 3 can be
     * made on the same object.
     */
    public void setContactsCount(int contactsCount) {
        this.contactsCount = contactsCount;
    }

    public int getDeliveryCount() {
        return deliveryCount;
    }

    public void setDeliveryCount(int deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    public int getInvoiceCount() {
        return invoiceCount;
    }

    public void setInvoiceCount(int invoiceCount) {
        this.invoiceCount = invoiceCount;
    }
}
