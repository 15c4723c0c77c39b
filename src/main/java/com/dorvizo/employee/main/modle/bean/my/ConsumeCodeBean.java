/*
 * Holds a member card number together with a consume code, both as plain strings with unchecked
 * getters and setters.
 */
package com.dorvizo.employee.main.modle.bean.my;

import java.io.Serializable;

public class ConsumeCodeBean implements Serializable {
    private String cardNO;
    private String consumecode;

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public String getConsumecode() {
        return consumecode;
    }

    public void setConsumecode(String consumecode) {
        this.consumecode = consumecode;
    }
}
