/*
 * Mutable, Serializable pair of title and description, so it can travel whole in an Intent or
 * Bundle. The description is HTML text, kept unparsed.
 */
package com.dorvizo.employee.main.modle.bean.home;

import java.io.Serializable;

/**
 * A news item (api/v3/News/GetDetail): title and HTML description.
 */
public class BannerDetailBean implements Serializable {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
