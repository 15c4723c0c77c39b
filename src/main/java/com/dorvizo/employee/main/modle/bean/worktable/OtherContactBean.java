/*
 * Plain holder for one contact row: numeric id, name and mobile number, set and read through
 * accessors with no checks.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * One row of a customer's other contacts (getCustomerContacts).
 */
public class OtherContactBean {
    private int contactsId;
    private String name;
    /**
     * Held as text, so formatting and leading zeros survive.
     */
    private String mobile;

    public int getContactsId() {
        return contactsId;
    }

    public void setContactsId(int contactsId) {
        this.contactsId = contactsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
