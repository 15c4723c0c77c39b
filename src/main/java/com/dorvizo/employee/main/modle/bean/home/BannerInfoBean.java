/*
 * Mutable, Serializable holder for one banner; all four fields are set and read through plain
 * accessors.
 */
package com.dorvizo.employee.main.modle.bean.home;

import java.io.Serializable;

/**
 * A home banner (api/v3/Booth/GetList): its image, and what a tap opens (linkType 1: news id in link).
 */
public class BannerInfoBean implements Serializable {
    private String title;
    private String imageUrl;
    /**
     * An unset value stays 0, which differs from 1, the only type given a meaning in the class
     * comment.
     */
    private int linkType;
    /**
     * For linkType 1 this is the news id as text, not a URL.
     */
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
