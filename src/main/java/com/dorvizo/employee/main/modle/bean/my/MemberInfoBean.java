/*
 * Mutable, Serializable pair of name and mobile number; both are null until set, and being
 * Serializable lets the object travel in an Intent or Bundle.
 */
package com.dorvizo.employee.main.modle.bean.my;

import java.io.Serializable;

/**
 * The signed-in staff member (api/v1/Staff/MyInfo), cached as JSON by SessionHelper.
 */
public class MemberInfoBean implements Serializable {
    private String name;
    private String mobile;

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
}
