/*
 * Groups a member card number with its list of coupons. getTickets returns the stored list as-is,
 * so it may be null.
 */
package com.dorvizo.employee.main.modle.bean.my;

import java.io.Serializable;
import java.util.List;

public class CouponAllBean implements Serializable {
    private String cardno;// 卡号 String

    private List<CouponBean> tickets;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public List<CouponBean> getTickets() {
        return tickets;
    }

    public void setTickets(List<CouponBean> tickets) {
        this.tickets = tickets;
    }
}
