/*
 * Value object whose equals and hashCode both use the two strings, so equal ranges collapse in a
 * set and match in list lookups.
 */
package com.dorvizo.employee.main.modle.bean.my;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A time range in which a coupon applies (CouponBean.pragen); compared by value.
 */
public class PragenBean implements Serializable {
    private String starttime;
    private String endtime;

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PragenBean other = (PragenBean) obj;
        // TextUtils.equals treats two nulls as equal, so two ranges with both ends unset are
        // equal.
        return TextUtils.equals(starttime, other.starttime) && TextUtils.equals(endtime, other.endtime);
    }

    @Override
    public int hashCode() {
        // A null string counts as hash 0, in line with equals; for example, start null and end "b"
        // give 0*31 + 98 = 98.
        return (starttime == null ? 0 : starttime.hashCode()) * 31 + (endtime == null ? 0 : endtime.hashCode());
    }
}
