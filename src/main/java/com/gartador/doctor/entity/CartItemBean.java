/*
 * Models one cart line with product, SKU, price and promotion data. Equality uses only the cart
 * item id plus the product and SKU ids, and hashCode hashes the same three fields, so hash-based
 * sets and maps stay consistent. getRealPrice falls back to purchasePrice times quantity when no
 * realPrice is set.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * A cart line; the list is sent as JSON when the order is submitted.
 */
public class CartItemBean implements Serializable {

    private String activityImg;
    /**
     * An Integer rather than an int, so a line without a cart id holds null here; equals compares
     * it with Objects.equals, so two null ids still match.
     */
    private Integer cartItemId;
    private String catalogName;
    /**
     * Selection flag changed through setCheck; it plays no part in equals or hashCode.
     */
    private boolean check;
    private String couponId;
    private String drugCode;
    private String labelImg;
    private int productId;
    private String productImg;
    private String productName;
    private int productSkuId;
    private String promotionId;
    private String promotionOfferId;
    private String promotionString;
    /**
     * BigDecimal keeps prices free of floating-point rounding when they are multiplied and summed.
     */
    private BigDecimal purchasePrice;
    /**
     * getRealPrice multiplies purchasePrice by this value, so a quantity of 0 gives a zero total.
     */
    private int quantity;
    private BigDecimal realPrice;
    private int status;

    public String getActivityImg() {
        return activityImg;
    }

    public Integer getCartItemId() {
        return cartItemId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public String getLabelImg() {
        return labelImg;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductSkuId() {
        return productSkuId;
    }

    public void setProductSkuId(int productSkuId) {
        this.productSkuId = productSkuId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionOfferId(String promotionOfferId) {
        this.promotionOfferId = promotionOfferId;
    }

    public void setPromotionString(String promotionString) {
        this.promotionString = promotionString;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /** The line's price after its promotion share; with no promotion applied, price times quantity. */
    public BigDecimal getRealPrice() {
        // Example: purchasePrice 12.50, quantity 3 and realPrice null give 37.50. A non-null
        // realPrice is returned as is. If both prices are null this throws NullPointerException.
        return realPrice != null ? realPrice : purchasePrice.multiply(new BigDecimal(quantity));
    }

    public void setRealPrice(BigDecimal realPrice) {
        this.realPrice = realPrice;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Same cart item, product and specification. Coupon and promotion fields are left out, so a
     * copy that came back through an Intent still matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null, and it lets a subclass instance compare equal.
        if (!(o instanceof CartItemBean)) {
            return false;
        }
        CartItemBean other = (CartItemBean) o;
        return productId == other.productId && productSkuId == other.productSkuId
                && Objects.equals(cartItemId, other.cartItemId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal lines share a hash code.
        return Objects.hash(cartItemId, productId, productSkuId);
    }
}
