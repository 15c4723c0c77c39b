/*
 * Immutable pair: the constructor fixes both values and there are no setters, so a different
 * provider needs a new object.
 */
package com.dorvizo.employee.main.modle.bean.errand;

/**
 * 跑腿服务提供商: name shown in the menu, id sent as expressType.
 */
public class ErrandServiceBean {
    private final String name;
    private final int id;

    public ErrandServiceBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
