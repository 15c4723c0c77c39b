/*
 * getList returns the stored list itself, so changing that list changes this group. Both fields
 * are null until set.
 */
package com.dorvizo.employee.main.modle.bean.home;

import java.util.List;

/**
 * One group of the home list: a header (tagName) and its banners.
 */
public class HomeBean {
    private String tagName;
    private List<BannerInfoBean> list;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public List<BannerInfoBean> getList() {
        return list;
    }

    public void setList(List<BannerInfoBean> list) {
        this.list = list;
    }
}
