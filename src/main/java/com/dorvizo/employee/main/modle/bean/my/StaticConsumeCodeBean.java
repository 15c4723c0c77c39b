/*
 * Holds a single consume code string, with no card number alongside it.
 */
package com.dorvizo.employee.main.modle.bean.my;

import java.io.Serializable;

public class StaticConsumeCodeBean implements Serializable  {
    private String consumecode;

    public String getConsumecode() {
        return consumecode;
    }

    public void setConsumecode(String consumecode) {
        this.consumecode = consumecode;
    }
}
