/*
 * Plain holder for one invoice title with its tax and contact fields; values are stored exactly as
 * set, with no validation or formatting.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * One invoice title in full (getCustomerInvoiceById).
 */
public class InvoiceDetailBean {
    private int invoiceId;
    /**
     * Uses the same codes as InvoiceListBean.titleType; any other int is stored as given.
     */
    private int titleType;
    private String title;
    /**
     * Held as text, so leading zeros and letters are kept.
     */
    private String taxNo;
    private String bankAccount;
    /**
     * The spelling addressAdnPhone is shared by the field, getter and setter; renaming any one of
     * them changes the bean property name derived from the accessors.
     */
    private String addressAdnPhone;
    private String email;
    private String mobile;

    public int getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getAddressAdnPhone() {
        return addressAdnPhone;
    }

    public void setAddressAdnPhone(String addressAdnPhone) {
        this.addressAdnPhone = addressAdnPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
