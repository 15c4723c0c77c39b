/*
 * Holds one work-table entry: a type code, a title, a drawable resource id, and two lists of
 * WorkTableEnum items for grid and tab use. The list getters never return null.
 */
package com.dorvizo.employee.main.modle.bean.main;

import androidx.annotation.DrawableRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkTableBean implements Serializable {

    private int type;
    private String title;
    private @DrawableRes
    int imgRes;
    private List<WorkTableEnum> gridList;
    private List<WorkTableEnum> tabList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public @DrawableRes
    int getImgRes() {
        return imgRes;
    }

    public void setImgRes(@DrawableRes int imgRes) {
        this.imgRes = imgRes;
    }

    public List<WorkTableEnum> getGridList() {
        // A null list gives a new empty ArrayList on each call, so items added to that result are
        // not kept in the bean. Use setGridList to store a list.
        return gridList == null ? new ArrayList<WorkTableEnum>() : gridList;
    }

    public void setGridList(List<WorkTableEnum> gridList) {
        this.gridList = gridList;
    }

    public List<WorkTableEnum> getTabList() {
        // Same null rule as getGridList.
        return tabList == null ? new ArrayList<WorkTableEnum>() : tabList;
    }

    public void setTabList(List<WorkTableEnum> tabList) {
        this.tabList = tabList;
    }
}
