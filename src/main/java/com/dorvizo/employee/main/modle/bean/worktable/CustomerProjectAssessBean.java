/*
 * Mutable record of one project assessment: amount as a double, time as text, a type code and a
 * local enable flag.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * One assessment of a project (getProjectAssess): assessType 1 first/new forecast, 2 increase, 3 decrease. enable is set by the list screen, not sent by the server.
 */
public class CustomerProjectAssessBean {
    /**
     * A double, so a value such as 0.1 is not stored exactly.
     */
    private double amount;
    private String createTime;
    private int assessType;
    /**
     * false until setEnable is called, so a freshly parsed row reads as not enabled.
     */
    private boolean enable;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getAssessType() {
        return assessType;
    }

    public void setAssessType(int assessType) {
        this.assessType = assessType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
