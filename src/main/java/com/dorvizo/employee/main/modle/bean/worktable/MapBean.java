/*
 * Immutable pair of display name and package name: both are fixed by the constructor and there are
 * no setters, so an instance never changes after creation.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

/**
 * One installed map app offered by the navigation popup: its shown name and its package.
 */
public class MapBean {
    private String mapName;
    private String packageName;

    public MapBean(String mapName, String packageName) {
        this.mapName = mapName;
        this.packageName = packageName;
    }

    public String getMapName() {
        return mapName;
    }

    public String getPackageName() {
        return packageName;
    }
}
