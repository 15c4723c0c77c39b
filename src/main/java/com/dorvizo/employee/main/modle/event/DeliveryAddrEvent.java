/*
 * Wraps one DeliveryAddressBean as an event payload; the no-argument constructor leaves it null
 * until setDeliveryAddress is called, so readers can receive a null address.
 */
package com.dorvizo.employee.main.modle.event;

import com.dorvizo.employee.main.modle.bean.errand.DeliveryAddressBean;

public class DeliveryAddrEvent {
    private DeliveryAddressBean deliveryAddress;

    public DeliveryAddrEvent() {
    }

    public DeliveryAddrEvent(DeliveryAddressBean address) {
        this.deliveryAddress = address;
    }

    public DeliveryAddressBean getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(DeliveryAddressBean deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }
}
