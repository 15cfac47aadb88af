/*
 * Carries a home-page recommendation block: a title, a text and a link, a show flag, and a list of
 * hot-sale product cards described by HotSale. Per the class comment, isShow 0 means the block is
 * shown, and the article id is the text after the final "=" of recommendUrl. Only getters exist,
 * so every value comes from outside the shown methods.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * Home recommendation; isShow 0 shows it, recommendUrl ends with "=articleId".
 */
public class RecommendInfo {

    /**
     * Stays null unless it is populated, so check for null before iterating.
     */
    private List<HotSale> hotSaleProducts;
    private int isShow;
    private String recommendContent;
    private String recommendTitle;
    private String recommendUrl;

    public List<HotSale> getHotSaleProducts() {
        return hotSaleProducts;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getRecommendContent() {
        return recommendContent;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }

    /**
     * One hot-sale product card. Its prices are strings and its flags and category are ints, all
     * exposed through getters only.
     */
    public static class HotSale {

        private String activityImg;
        /**
         * An integer flag, not a boolean; this class does not interpret its values.
         */
        private int isOpenPrice;
        private String labelImg;
        private String originalPrice;
        private String productId;
        private String productImg;
        private String productName;
        private String sellPrice;
        private int topCategoryId;
        private String windowContent;

        public String getActivityImg() {
            return activityImg;
        }

        public int getIsOpenPrice() {
            return isOpenPrice;
        }

        public String getLabelImg() {
            return labelImg;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductImg() {
            return productImg;
        }

        public String getProductName() {
            return productName;
        }

        public String getSellPrice() {
            return sellPrice;
        }

        public int getTopCategoryId() {
            return topCategoryId;
        }

        public String getWindowContent() {
            return windowContent;
        }
    }
}
