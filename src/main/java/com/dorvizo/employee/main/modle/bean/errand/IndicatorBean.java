/*
 * Mutable pair of a tab title and the status it lists; status is 0 and title null until set.
 */
package com.dorvizo.employee.main.modle.bean.errand;

/**
 * One usage-record tab: its title and the status it lists.
 */
public class IndicatorBean {
    private int status;
    private String title;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
