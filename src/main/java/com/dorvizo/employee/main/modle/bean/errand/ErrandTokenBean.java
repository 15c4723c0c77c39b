/*
 * Single-field holder; the token is null until it is set or parsed, and setToken replaces it.
 */
package com.dorvizo.employee.main.modle.bean.errand;

/**
 * data of CheckLoginByPwd: the store token sent back as "token" on store calls.
 */
public class ErrandTokenBean {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
