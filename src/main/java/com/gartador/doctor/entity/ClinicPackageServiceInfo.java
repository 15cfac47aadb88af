/*
 * Serializable service package whose fields are read-only except checkState, the one flag a screen
 * can toggle.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * A service package of the clinic.
 */
public class ClinicPackageServiceInfo implements Serializable {

    private boolean checkState;
    private String costRatio;
    private String imgUrl;
    private String name;
    /**
     * Price and costRatio are strings, so any arithmetic needs parsing by the caller.
     */
    private String price;
    private String productDesc;
    private int productType;
    private String serviceId;
    private String tagShortName;

    public boolean isCheckState() {
        return checkState;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }

    public String getCostRatio() {
        return costRatio;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getProductType() {
        return productType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTagShortName() {
        return tagShortName;
    }
}
