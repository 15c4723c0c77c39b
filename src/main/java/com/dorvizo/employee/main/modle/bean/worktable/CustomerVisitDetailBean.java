/*
 * Plain holder for a single visit, with the customer's code, name and company stored beside the
 * visit's own fields. It holds no visit id, so a caller that needs the id after the fetch has to
 * keep it separately.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * One visit record in full (getCustomerVisitById).
 */
public class CustomerVisitDetailBean {
    /**
     * Numeric purpose code, held next to its text form purposeDesc; the two are set independently
     * and nothing here keeps them in step.
     */
    private int purpose;
    /**
     * A separate int, not derived from visitTime; setting one leaves the other unchanged.
     */
    private int visitYear;
    private String customerCode;
    private String customerName;
    private String customerCompany;
    private String purposeDesc;
    private String visitTime;
    private String summary;

    public int getPurpose() {
        return purpose;
    }

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public int getVisitYear() {
        return visitYear;
    }

    public void setVisitYear(int visitYear) {
        this.visitYear = visitYear;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerCompany() {
        return customerCompany;
    }

    public void setCustomerCompany(String customerCompany) {
        this.customerCompany = customerCompany;
    }

    public String getPurposeDesc() {
        return purposeDesc;
    }

    public void setPurposeDesc(String purposeDesc) {
        this.purposeDesc = purposeDesc;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
