/*
 * Plain holder for one invoice title row: id, title text, numeric type and tax number, each set
 * and read through accessors without checks.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * One row of a customer's invoice titles (getInvoiceList); titleType 1 company, 2 personal.
 */
public class InvoiceListBean {
    private int invoiceId;
    private String title;
    /**
     * Kept as a raw int; nothing here maps it to a label or rejects other values.
     */
    private int titleType;
    private String taxNo;

    public int getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }
}
