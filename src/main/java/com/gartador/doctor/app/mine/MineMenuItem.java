/*
 * Immutable holder for one menu entry: a numeric id, a display name and an int icon value, set
 * once in the constructor and only read afterwards.
 */
package com.gartador.doctor.app.mine;

/**
 * 菜单项：编号、名称、图标
 */
public class MineMenuItem {

    private int id;
    private String name;
    private int icon;

    public MineMenuItem(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
