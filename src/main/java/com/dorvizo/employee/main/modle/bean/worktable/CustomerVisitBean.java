/*
 * Plain holder for one visit list row: a numeric id plus three texts, all set and read through
 * accessors with no checks or conversion.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * One row of a customer's visit records (getCustomerVisitByPage).
 */
public class CustomerVisitBean {
    private int visitId;
    /**
     * Kept as the text received; nothing here parses or formats it.
     */
    private String visitTime;
    /**
     * Text only; unlike CustomerVisitDetailBean, the row carries no numeric purpose code.
     */
    private String purposeDesc;
    private String summary;

    public int getVisitId() {
        return visitId;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getPurposeDesc() {
        return purposeDesc;
    }

    public void setPurposeDesc(String purposeDesc) {
        this.purposeDesc = purposeDesc;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
