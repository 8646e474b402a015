package com.xiaomi.bbs.model;

/**
 * An entry of a popup menu: an icon's drawable id and the text shown beside it.
 */
public class BaseMenuEntity {
    private final int icon;
    private final String name;

    /**
     * Both values are fixed here; an entry cannot be changed after it is made.
     */
    public BaseMenuEntity(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
