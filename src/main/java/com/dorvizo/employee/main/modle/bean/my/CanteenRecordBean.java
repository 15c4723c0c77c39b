/*
 * Mutable, Serializable holder for one card record. The numeric codes and their display names are
 * kept side by side, and the amounts are doubles.
 */
package com.dorvizo.employee.main.modle.bean.my;

import java.io.Serializable;

/**
 * One canteen card record: type 1 with evenType (2/-1 spend, others top-up), type 99 refund credit.
 */
public class CanteenRecordBean implements Serializable {
    private int type;
    /**
     * Read together with type; the numeric codes decide the record's kind, while typeName and
     * evenTypeName carry only the text to show.
     */
    private int evenType;
    private String typeName;
    private String evenTypeName;
    private String createTime;
    /**
     * Held as double, unlike CardInfoBean's BigDecimal, so adding values such as 0.1 and 0.2 gives
     * 0.30000000000000004, not 0.3.
     */
    private double balance;
    private double amount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEvenType() {
        return evenType;
    }

    public void setEvenType(int evenType) {
        this.evenType = evenType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getEvenTypeName() {
        return evenTypeName;
    }

    public void setEvenTypeName(String evenTypeName) {
        this.evenTypeName = evenTypeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
