/*
 * Mutable, Serializable product of a service package list, with a selection flag and string
 * prices; every field has both getter and setter.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * A medical service package product.
 */
public class MedicalServicePackInfo implements Serializable {

    /**
     * False on a new bean; setCheck touches only this item, so keeping a single selection across a
     * list is up to the caller.
     */
    private boolean check;
    private String deviceSpecId;
    private String originalPrice;
    /**
     * price and originalPrice stay as text; nothing here parses them, so sums need an explicit
     * conversion.
     */
    private String price;
    private String productId;
    private String productImage;
    private String productName;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getDeviceSpecId() {
        return deviceSpecId;
    }

    public void setDeviceSpecId(String deviceSpecId) {
        this.deviceSpecId = deviceSpecId;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
