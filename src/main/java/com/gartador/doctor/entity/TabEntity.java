package com.gartador.doctor.entity;

import aio.yftx.library.tablayout.listener.ITabEntity;

/**
 * A tab with a title and optional icons (0 for none). type is the page's category id; arg1 and
 * arg2 carry the coupon id and the applicable product type to the page.
 */
public class TabEntity implements ITabEntity, aio.yftx.library.tablayout.entity.ITabEntity {

    private String title;
    private int selectedIcon;
    private int unselectedIcon;
    private String type;
    private String arg1;
    private String arg2;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    public TabEntity(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }

    public String getType() {
        return type;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
