/*
 * Describes one service package as a Serializable mutable bean of private fields, each with a
 * getter and setter, plus a boolean check flag kept alongside the package data.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

public class ServicePackageTempletInfo implements Serializable {
    private int serviceId;
    private String name;
    private String tagShortName;
    /**
     * The price is kept as text while costRatio is an int; no parsing or arithmetic happens in
     * this class.
     */
    private String price;
    private String pkgType;
    private String desc;
    private int costRatio;
    /**
     * The capital letter does not change the bean property: the pair isCheckState and
     * setCheckState names it checkState, and it starts as false.
     */
    private boolean CheckState;

    public String getPkgType() {
        return pkgType;
    }

    public void setPkgType(String pkgType) {
        this.pkgType = pkgType;
    }

    public boolean isCheckState() {
        return CheckState;
    }

    public void setCheckState(boolean checkState) {
        // No "this." is needed because the parameter checkState differs from the field CheckState
        // only in case, and Java treats them as distinct names.
        CheckState = checkState;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagShortName() {
        return tagShortName;
    }

    public void setTagShortName(String tagShortName) {
        this.tagShortName = tagShortName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCostRatio() {
        return costRatio;
    }

    public void setCostRatio(int costRatio) {
        this.costRatio = costRatio;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
