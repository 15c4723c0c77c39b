/*
 * One selectable visit-purpose option: an int purpose code, its description and a visit year. The
 * picker shows the description.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.PickerViewData;

/**
 * 客户拜访记录拜访目的选项实体类
 */
public class VisitPurposeOptionBean implements PickerViewData, Serializable {

    /**
     * 拜访目的
     */
    private int purpose;

    /**
     * 拜访目的描述
     */
    private String purposeDesc;

    /**
     * Plain int, so an unset year reads as 0.
     */
    private int visitYear;

    public int getPurpose() {
        return purpose;
    }

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public int getVisitYear() {
        return visitYear;
    }

    public void setVisitYear(int visitYear) {
        this.visitYear = visitYear;
    }

    public String getPurposeDesc() {
        return purposeDesc;
    }

    public void setPurposeDesc(String purposeDesc) {
        this.purposeDesc = purposeDesc;
    }


    @Override
    public String getPickerViewText() {
        // TextUtils.isEmpty covers both null and empty, so the picker never receives null.
        return TextUtils.isEmpty(purposeDesc) ? "" : purposeDesc;
    }


}
