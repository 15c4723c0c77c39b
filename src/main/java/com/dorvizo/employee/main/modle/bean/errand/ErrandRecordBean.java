/*
 * There are getters only and no setters or constructor arguments, so the fields can be filled only
 * reflectively, as a JSON parser does. A key missing from the input leaves null or 0.
 */
package com.dorvizo.employee.main.modle.bean.errand;

/**
 * One delivery order of GetDeliveryList.
 */
public class ErrandRecordBean {
    private String orderCode;
    private int expressType;
    private int status;
    private String buyerFullName;
    private String buyerTelephone;
    private String buyerFullAddress;
    private String dm_name;
    private String dm_mobile;
    /**
     * Kept as the text received; nothing here parses it as a time.
     */
    private String operateTime;

    public String getOrderCode() {
        return orderCode;
    }

    public int getExpressType() {
        return expressType;
    }

    public int getStatus() {
        return status;
    }

    public String getBuyerFullName() {
        return buyerFullName;
    }

    public String getBuyerTelephone() {
        return buyerTelephone;
    }

    public String getBuyerFullAddress() {
        return buyerFullAddress;
    }

    public String getDm_name() {
        return dm_name;
    }

    public String getDm_mobile() {
        return dm_mobile;
    }

    public String getOperateTime() {
        return operateTime;
    }
}
