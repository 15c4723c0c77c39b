/*
 * Holds one consumption record for a member card: shop, date, consumption type, serial number, a
 * breakdown of amounts, points earned and a wxopenid value. The getters and setters have no checks
 * or derived values, and nothing here ties the amount fields together.
 */
package com.dorvizo.employee.main.modle.bean.my;

import java.io.Serializable;
import java.math.BigDecimal;

public class ConsumeRecordBean implements Serializable {
    private String cardno;//	会员号	String
    /**
     * This is an int, so an unset id reads as 0.
     */
    private int shopid;//	商家id	Int
    private String shopname;//	商家名称	String
    /**
     * Kept as the string received; nothing here parses or validates it.
     */
    private String recdate;//	消费日期	String
    private String consumetype;//	消费类型	String
    private String tradeno;//	流水号	* String
    /**
     * The amounts use BigDecimal to hold exact decimal values. Left unset, they stay null, and the
     * getters return null rather than zero.
     */
    private BigDecimal totalmoney;//总金额
    private BigDecimal discountmoney;//折扣后金额
    private BigDecimal realpaymoney;//实际支付金额
    private BigDecimal directmoney;//直接付款（现金、快捷、刷卡）
    /**
     * Not computed here: the bean never checks that the direct and other amounts add up to any
     * total.
     */
    private BigDecimal othermoney;//其他金额（次卡、卡内、现金券、积分、其他优惠、在线抵扣）
    /**
     * Unset points read as 0.
     */
    private int point;//获取积分
    /**
     * Stored and returned as-is, like the other fields.
     */
    private String wxopenid;

    public String getWxopenid() {
        return wxopenid;
    }

    public void setWxopenid(String wxopenid) {
        this.wxopenid = wxopenid;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public int getShopid() {
        return shopid;
    }

    public void setShopid(int shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getRecdate() {
        return recdate;
    }

    public void setRecdate(String recdate) {
        this.recdate = recdate;
    }

    public String getConsumetype() {
        return consumetype;
    }

    public void setConsumetype(String consumetype) {
        this.consumetype = consumetype;
    }

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public BigDecimal getTotalmoney() {
        return totalmoney;
    }

    public void setTotalmoney(BigDecimal totalmoney) {
        this.totalmoney = totalmoney;
    }

    public BigDecimal getDiscountmoney() {
        return discountmoney;
    }

    public void setDiscountmoney(BigDecimal discountmoney) {
        this.discountmoney = discountmoney;
    }

    public BigDecimal getRealpaymoney() {
        return realpaymoney;
    }

    public void setRealpaymoney(BigDecimal realpaymoney) {
        this.realpaymoney = realpaymoney;
    }

    public BigDecimal getDirectmoney() {
        return directmoney;
    }

    public void setDirectmoney(BigDecimal directmoney) {
        this.directmoney = directmoney;
    }

    public BigDecimal getOthermoney() {
        return othermoney;
    }

    public void setOthermoney(BigDecimal othermoney) {
        this.othermoney = othermoney;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
