/*
 * Serializable holder for one customer project, read and written only through plain accessors;
 * being Serializable it can travel in a Bundle or Intent extra as it is.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

import java.io.Serializable;

/**
 * One project of a customer (getCustomerProject); amount is the forecast worked out from its assessments.
 */
public class CustomerProjectBean implements Serializable {
    /**
     * Numeric project id; it stays 0 until set.
     */
    private int projectId;
    private String name;
    private double amount;

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
