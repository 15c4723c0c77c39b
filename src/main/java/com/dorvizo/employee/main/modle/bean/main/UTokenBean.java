/*
 * Read-only holder with one getter; the token is null until it is filled by parsing.
 */
package com.dorvizo.employee.main.modle.bean.main;

/**
 * The staff login result; access_token travels in the u-token header.
 */
public class UTokenBean {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
