/*
 * Holds one product category parsed from JSON: a type name, a sort key and the list of products in
 * it, each product carried by the inner MallGoods bean. Categories compare by their sort key, so a
 * list of them sorts ascending with Collections.sort or List.sort. Each MallGoods reports an item
 * type of 0 or 1 for the MultiItemEntity interface it implements. That type comes from a flag that
 * has a setter but no getter.
 */
package com.gartador.doctor.entity;

import aio.yftx.library.adapter.entity.MultiItemEntity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品数据封装
 */
public class GoodsInfo implements Comparable<GoodsInfo> {
    private String typeName;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * 分类数据
     */
    @SerializedName(value = "mallProductsOuts", alternate = "records")
    private List<MallGoods> mallProductsOuts;

    /**
     * Gson fills this list from either the "mallProductsOuts" key or the "records" key, so both
     * response shapes give the same list. It stays null when neither key is present.
     */
    public List<MallGoods> getMallProductsOuts() {
        return mallProductsOuts;
    }

    public void setMallProductsOuts(List<MallGoods> mallProductsOuts) {
        this.mallProductsOuts = mallProductsOuts;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * 排序
     */
    private int sort;

    /**
     * Orders by sort, ascending. A category with sort 2 against one with sort 5 gives 2 - 5 = -3,
     * so the first one comes first. Equal sorts give 0, and the stable sort of List.sort then
     * keeps those categories in their input order.
     */
    @Override
    public int compareTo(@NonNull GoodsInfo goodsInfo) {
        return sort - goodsInfo.sort;
    }

    /**
     * 商品
     */
    public class MallGoods implements MultiItemEntity {
        /**
         * Package-private, unlike the other fields of MallGoods, so code in this package can reach
         * it directly as well as through getIsOpenPrice and setIsOpenPrice.
         */
        int isOpenPrice;
        private String productId;
        private String productName;
        /**
         * Price and originalPrice are kept as the strings supplied, so any arithmetic on them
         * needs parsing first.
         */
        private String price;
        private String originalPrice;
        private String productImage;
        /**
         * Defaults to false and has no getter. Its only reader is getItemType, which turns it into
         * 0 or 1.
         */
        private boolean isTopItem;
        private String parentName;
        private int parentPosition;
        private String specificationName;
        /**
         * Like the prices, marginAmount is a String, not a number.
         */
        private String marginAmount;
        private String windowContent;
        private String drugCode;
        private String activityImg;
        private String labelImg;
        /**
         * 商品类型
         */
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
        }

        public String getProductImage() {
            return productImage;
        }

        public void setProductImage(String productImage) {
            this.productImage = productImage;
        }

        /**
         * The only way to change the flag from outside that getItemType reads.
         */
        public void setIsTopItem(boolean top) {
            this.isTopItem = top;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public int getParentPosition() {
            return parentPosition;
        }

        public void setParentPosition(int parentPosition) {
            this.parentPosition = parentPosition;
        }

        public String getSpecificationName() {
            return specificationName;
        }

        public void setSpecificationName(String specificationName) {
            this.specificationName = specificationName;
        }

        public String getMarginAmount() {
            return marginAmount;
        }

        public void setMarginAmount(String marginAmount) {
            this.marginAmount = marginAmount;
        }

        public String getWindowContent() {
            return windowContent;
        }

        public void setWindowContent(String windowContent) {
            this.windowContent = windowContent;
        }

        public String getDrugCode() {
            return drugCode;
        }

        public void setDrugCode(String drugCode) {
            this.drugCode = drugCode;
        }

        public String getActivityImg() {
            return activityImg;
        }

        public void setActivityImg(String activityImg) {
            this.activityImg = activityImg;
        }

        public String getLabelImg() {
            return labelImg;
        }

        public void setLabelImg(String labelImg) {
            this.labelImg = labelImg;
        }

        public int getIsOpenPrice() {
            return isOpenPrice;
        }

        public void setIsOpenPrice(int isOpenPrice) {
            this.isOpenPrice = isOpenPrice;
        }

        /**
         * After setIsTopItem(true) this returns 0. An item whose flag was never set, or was set to
         * false, returns 1.
         */
        @Override
        public int getItemType() {
            return isTopItem ? 0 : 1;
        }
    }
}
