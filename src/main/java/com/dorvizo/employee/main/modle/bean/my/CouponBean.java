/*
 * Holds one coupon for a member card: id, source, dates kept as strings, type, name, amount,
 * state, linked product and a list of applicable time periods. equals compares most scalar fields
 * plus the period lists as unordered collections. hashCode hashes the same scalar fields, so equal
 * coupons land together in hash-based collections.
 */
package com.dorvizo.employee.main.modle.bean.my;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class CouponBean implements Serializable {
    private String cardno;// 卡号 String
    private int ticketid;// 券ID Int
    private String source;// 券来源(礼品券，赠送券) String
    private String makedate;// 制券日期 date
    private String startdate;// 生效日期 date
    private String enddate;// 失效日期 date
    private String tickettype;// 券类型(兑换券，现金券) String
    private String ticketname;// 券名称 String
    /**
     * The amount is held as a double, and equals compares it with ==, so two amounts that differ
     * only in the last bit are unequal.
     */
    private double je;// 券金额 Decimal2
    private int state;// 券状态 Int
    private List<PragenBean> pragen;// 适用时间段 Array
    private int productid;// 关联产品

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public double getJe() {
        return je;
    }

    public void setJe(double je) {
        this.je = je;
    }

    public String getMakedate() {
        return makedate;
    }

    public void setMakedate(String makedate) {
        this.makedate = makedate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTicketid() {
        return ticketid;
    }

    public void setTicketid(int ticketid) {
        this.ticketid = ticketid;
    }

    public String getTicketname() {
        // Returns an empty string for a null or empty name, never null.
        return TextUtils.isEmpty(ticketname) ? "" : ticketname;
    }

    public void setTicketname(String ticketname) {
        this.ticketname = ticketname;
    }

    public String getTickettype() {
        return tickettype;
    }

    public void setTickettype(String tickettype) {
        this.tickettype = tickettype;
    }

    public List<PragenBean> getPragen() {
        return pragen;
    }

    public void setPragen(List<PragenBean> pragen) {
        this.pragen = pragen;
    }


    // 这里重写equals()方法
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // This needs an exact class match, so a subclass instance never equals a CouponBean.
        if (getClass() != obj.getClass()) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        CouponBean other = (CouponBean) obj;

        boolean isEqualVaule = false;

        // productid and ticketname are not compared. TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(this.cardno, other.getCardno()) &&
                TextUtils.equals(this.enddate, other.getEnddate()) &&
                this.je == other.getJe() &&
                TextUtils.equals(this.makedate, other.getMakedate()) &&
                TextUtils.equals(this.source, other.getSource()) &&
                TextUtils.equals(this.startdate,other.getStartdate()) &&
                this.state == other.getState() &&
                this.ticketid == other.getTicketid() &&
                TextUtils.equals(this.tickettype,other.getTickettype())) {
            isEqualVaule = true;
        }

        // With no period list on either side, the result rests on the scalar fields alone.
        if (this.pragen == null && other.getPragen() == null) {
            return isEqualVaule;
        }

        // A null list never equals a list, even an empty one.
        if (this.pragen == null || other.getPragen() == null) {
            return false;
        }

        // The two-way containsAll ignores order and repeats and uses PragenBean's equals, so
        // periods [a, b] match [b, a, a].
        if (isEqualVaule && this.pragen.containsAll(other.getPragen()) && other.getPragen().containsAll(this.pragen)) {
            return true;
        }

        return false;
    }

    // Equal coupons hash alike: the hash takes the fields that equals compares, all but pragen.
    @Override
    public int hashCode() {
        return Objects.hash(cardno, enddate, je, makedate, source, startdate, state, ticketid, tickettype);
    }
}
