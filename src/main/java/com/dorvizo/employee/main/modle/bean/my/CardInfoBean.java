/*
 * Mutable, Serializable holder for one card. The card type is a string code, so it has to be
 * compared with "4" or "5" as text, not as numbers.
 */
package com.dorvizo.employee.main.modle.bean.my;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A card of the member: the staff card (cardtype "4") or the canteen card (cardtype "5"). Cached as
 * JSON by SessionHelper; a card with isEmptyCard set is cached as "" (no card).
 */
public class CardInfoBean implements Serializable {
    private String cardno;// 卡号
    /**
     * Starts at BigDecimal.ZERO, so a card without a balance reads as 0; setTotalmoney(null) still
     * stores null.
     */
    private BigDecimal totalmoney = BigDecimal.ZERO;// 余额
    private String cardtype;// 卡类型 4 员工卡 5 饭卡
    private String qrCode;// 饭卡离线支付码
    private boolean isEmptyCard;// 没有卡
    private boolean isEnable;// 实体卡启用

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public BigDecimal getTotalmoney() {
        return totalmoney;
    }

    public void setTotalmoney(BigDecimal totalmoney) {
        this.totalmoney = totalmoney;
    }

    public String getCardtype() {
        return cardtype;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isEmptyCard() {
        return isEmptyCard;
    }

    /**
     * The accessors drop the "is" from the field names (isEmptyCard(), setEmptyCard), following
     * the bean naming for boolean properties.
     */
    public void setEmptyCard(boolean emptyCard) {
        isEmptyCard = emptyCard;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
