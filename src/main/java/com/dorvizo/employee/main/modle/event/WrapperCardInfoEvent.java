/*
 * Pairs a card type, employee or canteen, with its CardInfoBean; the no-argument constructor gives
 * TYPE_EMPLOYEE with no card info. Because the class is Serializable, serializing it also
 * serializes cardInfo, so that only succeeds if cardInfo is null or serializable.
 */
package com.dorvizo.employee.main.modle.event;

import androidx.annotation.IntDef;

import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;

import java.io.Serializable;

/**
 * desc   : 用于包装员工卡信息
 */
public class WrapperCardInfoEvent implements Serializable {

    public static final int TYPE_EMPLOYEE = 0; //员工卡
    public static final int TYPE_CANTEEN = 1; //餐饮卡

    @IntDef({TYPE_EMPLOYEE, TYPE_CANTEEN})
    @interface CardType {}

    //卡类型
    @CardType
    private int cardType = TYPE_EMPLOYEE;

    private CardInfoBean cardInfo;

    public WrapperCardInfoEvent() {
    }

    /**
     * cardInfo stays null with this constructor until setCardInfo is called.
     */
    public WrapperCardInfoEvent(@CardType int cardType) {
        this.cardType = cardType;
    }

    public WrapperCardInfoEvent(@CardType int cardType, CardInfoBean cardInfo) {
        this.cardType = cardType;
        this.cardInfo = cardInfo;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(@CardType int cardType) {
        this.cardType = cardType;
    }

    public CardInfoBean getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfoBean cardInfo) {
        this.cardInfo = cardInfo;
    }
}
