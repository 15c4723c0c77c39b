/*
 * Fixed set of work-table entries, each pairing a display title, a drawable resource and a
 * distinct int type code from 0 to 4. The static getTitle maps a type code back to its title by
 * scanning values().
 */
package com.dorvizo.employee.main.modle.bean.main;

import androidx.annotation.DrawableRes;

import com.dorvizo.employee.R;

import unnamed.TypeConst;

public enum WorkTableEnum {
    ERRAND("跑腿", R.drawable.pic_pt, 0),//跑腿
    PROJECT_ORDER("项目下单", R.drawable.pic_xmxd, 1), //项目下单

    CUSTOMER_MANAGEMENT("客户管理", R.drawable.icon_khgl, 2),
    CUSTOMER_VISIT("客户拜访", R.drawable.icon_khbf, 3),
    ORDER_FORECAST("订单预估", R.drawable.icon_ddyg, 4),
    ;

    private String title;
    private @DrawableRes
    int imgRes;
    private @TypeConst
    int type;

    WorkTableEnum(String title, @DrawableRes int imgRes, @TypeConst int type) {
        this.title = title;
        this.imgRes = imgRes;
        this.type = type;
    }

    /**
     * Scans in declaration order. Type 3 returns the CUSTOMER_VISIT title, and a code with no
     * match, such as 9, returns an empty string rather than null.
     */
    public static String getTitle(int type) {
        for (WorkTableEnum workTableEnum : WorkTableEnum.values()) {
            if (workTableEnum.getType() == type) {
                return workTableEnum.getTitle();
            }
        }
        return "";
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each enum constant is one shared instance, so a setter changes the value for every user of
     * that constant in the process.
     */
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

    public @TypeConst
    int getType() {
        return type;
    }

    public void setType(@TypeConst int type) {
        this.type = type;
    }
}
