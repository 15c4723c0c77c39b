/*
 * Plain holder for one cargo category: an int code and its label, set and read through accessors
 * with no checks.
 */
package com.dorvizo.employee.main.modle.bean.errand;

/**
 * 物品类型: type is sent as cargo_type (1 面包类, 2 蛋糕类, 3 文件类); typeName is the tag text.
 */
public class CargoBean {
    private int type;
    private String typeName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
