/*
 * Mutable, Serializable pair of a consume code and an amount.
 */
package com.dorvizo.employee.main.modle.bean.my;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Result of checking a consume code: the code checked and, once paid or recharged, the amount.
 */
public class CheckConsumeCodeBean implements Serializable {
    private String consumecode;
    /**
     * Starts at BigDecimal.ZERO, so before payment or recharge the amount reads 0 rather than
     * null; setMoney(null) still stores null.
     */
    private BigDecimal money = BigDecimal.ZERO;

    public String getConsumecode() {
        return consumecode;
    }

    public void setConsumecode(String consumecode) {
        this.consumecode = consumecode;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }
}
