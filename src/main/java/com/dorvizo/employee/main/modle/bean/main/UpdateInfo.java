/*
 * Read-only holder for the server's version record. All three strings stay null when absent, so
 * callers must allow for null before comparing or splitting.
 */
package com.dorvizo.employee.main.modle.bean.main;

/**
 * The app version on the server: version ("1.2.3"), description (lines split by "|") and the
 * package's download URL.
 */
public class UpdateInfo {
    private String version;
    private String description;
    private String appUrl;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
