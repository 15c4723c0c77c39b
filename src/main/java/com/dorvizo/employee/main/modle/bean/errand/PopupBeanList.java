/*
 * Immutable row: all three values are fixed at construction.
 */
package com.dorvizo.employee.main.modle.bean.errand;

/**
 * One row of a drop-down list popup: text, optional icon resource (0 = none) and an id.
 */
public class PopupBeanList {
    private final String name;
    private final int icon;
    private final int id;

    /**
     * The two-argument form passes icon 0, so a row built with it has no icon.
     */
    public PopupBeanList(String name, int id) {
        this(name, 0, id);
    }

    public PopupBeanList(String name, int icon, int id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }
}
