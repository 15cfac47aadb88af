/*
 * Holds one order line as read-only values: ids and names, image references, prices kept as
 * strings, and integer flags and counts. No shown method assigns a field, so each keeps its
 * default (null or 0) unless it is filled from outside these methods.
 */
package com.gartador.doctor.entity;

/**
 * A product line of an order.
 */
public class Product {

    private String activityImg;
    /**
     * Like productPrice this is a string, so it must be parsed before any price arithmetic.
     */
    private String amortizedUnitPrice;
    private String drugCode;
    /**
     * An int flag, not a boolean; getIsGift returns it unchanged.
     */
    private int isGift;
    private String productId;
    private String productImage;
    private String productName;
    private String productPrice;
    private int productQuantity;
    private String productSkuName;
    private int productStatus;

    public String getActivityImg() {
        return activityImg;
    }

    public String getAmortizedUnitPrice() {
        return amortizedUnitPrice;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public int getIsGift() {
        return isGift;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public String getProductSkuName() {
        return productSkuName;
    }

    public int getProductStatus() {
        return productStatus;
    }
}
