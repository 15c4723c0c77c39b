/*
 * Event holding one success flag, which stays true unless the boolean constructor is given false.
 */
package com.dorvizo.employee.main.modle.event;

public class CardInfoEvent {
    private boolean isSuccess = true;

    public CardInfoEvent() {

    }

    public CardInfoEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
