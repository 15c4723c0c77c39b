/*
 * A picker entry: getPickerViewText supplies the label shown, and toString gives a debug form.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

import unnamed.PickerViewData;

/**
 * One assessment type offered by the picker on the add-assessment screen.
 */
public class AssessTypeBean implements PickerViewData {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns "" for a null name, so this method never hands the picker null.
     */
    @Override
    public String getPickerViewText() {
        return name == null ? "" : name;
    }

    @Override
    public String toString() {
        return "AssessTypeBean{id=" + id + ", name='" + name + "'}";
    }
}
