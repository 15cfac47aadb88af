/*
 * Models marketing data as two lists: coupons, and promotions whose offer entries may grant
 * coupons and gift products. Coupons compare by discount or by amount depending on their own type.
 * Offer entries are equal exactly when their promotionOfferId values match. A promotion reports a
 * zero price instead of null. Every nested type is an inner class and Serializable, so serializing
 * any nested instance also writes its enclosing PromotionInfo, which is Serializable itself.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Description : 营销信息
 */
public class PromotionInfo implements Serializable{
    /**
     * Either list is null until set or supplied. Each PromotionOutBean in promotionOuts carries
     * its own list of offer entries.
     */
    List<PromotionCouponBean> promotionCouponOuts;
    List<PromotionOutBean> promotionOuts;

    public List<PromotionCouponBean> getPromotionCouponOuts() {
        return promotionCouponOuts;
    }

    public void setPromotionCouponOuts(List<PromotionCouponBean> promotionCouponOuts) {
        this.promotionCouponOuts = promotionCouponOuts;
    }

    public List<PromotionOutBean> getPromotionOuts() {
        return promotionOuts;
    }

    public void setPromotionOuts(List<PromotionOutBean> promotionOuts) {
        this.promotionOuts = promotionOuts;
    }

    /**
     * One coupon. It needs an enclosing PromotionInfo instance because it is not static.
     */
    public class PromotionCouponBean implements Serializable, Comparable<PromotionCouponBean>{
        /**
         * minPoint and the offer amounts are BigDecimal, which holds decimal values exactly.
         * compareTo still reduces them to double before comparing.
         */
        BigDecimal minPoint;
        /**
         * The times, ids and perLimit are plain strings, and nothing here parses them.
         */
        String endTime, name, couponId, promotionId, startTime, perLimit;
        /** 使用状态 */
        String useStatus;
        BigDecimal offerAmount, offerDiscount;
        /** 领取状态 */
        int receivingStatus, type, applicableProductType;
        /**
         * Holds Integer objects. contains with an int argument boxes it and compares by value, but
         * remove with an int argument removes by position, not by value.
         */
        List<Integer> unavailableItemIds;
        /**
         * Starts false for each new coupon and changes through setCheck.
         */
        boolean check = false;
        /** 是否允许领取后使用 */
        Integer afterReceiving;
        /**最大优惠金额*/
        BigDecimal maxOfferAmount;
        /** 展示样式 */
        int displayStyle;

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getPromotionId() {
            return promotionId;
        }

        public void setPromotionId(String promotionId) {
            this.promotionId = promotionId;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public BigDecimal getMinPoint() {
            return minPoint;
        }

        public void setMinPoint(BigDecimal minPoint) {
            this.minPoint = minPoint;
        }

        /**
         * Read by compareTo for every type other than 1. It may be null when no value was
         * supplied.
         */
        public BigDecimal getOfferAmount() {
            return offerAmount;
        }

        public void setOfferAmount(BigDecimal offerAmount) {
            this.offerAmount = offerAmount;
        }

        /**
         * Read by compareTo only when this coupon's type is 1.
         */
        public BigDecimal getOfferDiscount() {
            return offerDiscount;
        }

        public void setOfferDiscount(BigDecimal offerDiscount) {
            this.offerDiscount = offerDiscount;
        }

        public String getPerLimit() {
            return perLimit;
        }

        public void setPerLimit(String perLimit) {
            this.perLimit = perLimit;
        }

        public int getReceivingStatus() {
            return receivingStatus;
        }

        public void setReceivingStatus(int receivingStatus) {
            this.receivingStatus = receivingStatus;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<Integer> getUnavailableItemIds() {
            return unavailableItemIds;
        }

        public void setUnavailableItemIds(List<Integer> unavailableItemIds) {
            this.unavailableItemIds = unavailableItemIds;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public int getApplicableProductType() {
            return applicableProductType;
        }

        public void setApplicableProductType(int applicableProductType) {
            this.applicableProductType = applicableProductType;
        }

        /**
         * May be null when no cap was supplied.
         */
        public BigDecimal getMaxOfferAmount() {
            return maxOfferAmount;
        }

        public void setMaxOfferAmount(BigDecimal maxOfferAmount) {
            this.maxOfferAmount = maxOfferAmount;
        }

        /**
         * Boxed, so this may return null. Unboxing that null into an int throws
         * NullPointerException.
         */
        public Integer getAfterReceiving() {
            return afterReceiving;
        }

        public void setAfterReceiving(Integer afterReceiving) {
            this.afterReceiving = afterReceiving;
        }

        public String getUseStatus() {
            return useStatus;
        }

        public void setUseStatus(String useStatus) {
            this.useStatus = useStatus;
        }

        public int getDisplayStyle() {
            return displayStyle;
        }

        public void setDisplayStyle(int displayStyle) {
            this.displayStyle = displayStyle;
        }

        /**
         * For type 1, orders by discount, lower first: 0.8 against 0.9 gives a negative value,
         * and 0.9 against 0.8 a positive one. For any other type, orders by amount, lower first.
         * Only this coupon's type picks the field, and values are compared as doubles.
         */
        @Override
        public int compareTo(PromotionCouponBean promotionCouponBean) {
            // This branch needs a non-null offerDiscount on both coupons, or doubleValue throws
            // NullPointerException.
            if (type == 1) {
                return Double.compare(offerDiscount.doubleValue(),
                        promotionCouponBean.getOfferDiscount().doubleValue());
            } else {
                // Example: an amount of 10 against 5 gives a positive value, so the 5 coupon sorts
                // first. Both offerAmount values must be non-null here.
                return Double.compare(offerAmount.doubleValue(),
                        promotionCouponBean.getOfferAmount().doubleValue());
            }

        }
    }

    /**
     * One offer entry inside a promotion: a threshold and offer amount, a name, granted coupons
     * and gifts, and int codes that include the shipping flag. Its identity is its
     * promotionOfferId alone.
     */
    public class PromotionOfferOuts implements Serializable {
        BigDecimal thresholdAmount, offerAmount;
        /**
         * Starts non-null, so getPromotionName returns null only after it is set to null.
         */
        String promotionName = "";
        /**
         * The coupons and gift products this entry grants. Both lists are null until set.
         */
        List<CouponItemOuts> couponOuts;
        List<GiftItemOuts> giftItemOuts;
        /** 是否包邮 */
        int isShipping, promotionOfferId, type, bizType;

        public int getBizType() {
            return bizType;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPromotionName() {
            return promotionName;
        }

        public void setPromotionName(String promotionName) {
            this.promotionName = promotionName;
        }

        public List<CouponItemOuts> getCouponOuts() {
            return couponOuts;
        }

        public void setCouponOuts(List<CouponItemOuts> couponOuts) {
            this.couponOuts = couponOuts;
        }

        public List<GiftItemOuts> getGiftItemOuts() {
            return giftItemOuts;
        }

        public void setGiftItemOuts(List<GiftItemOuts> giftItemOuts) {
            this.giftItemOuts = giftItemOuts;
        }

        public int getIsShipping() {
            return isShipping;
        }

        public void setIsShipping(int isShipping) {
            this.isShipping = isShipping;
        }

        public BigDecimal getOfferAmount() {
            return offerAmount;
        }

        public void setOfferAmount(BigDecimal offerAmount) {
            this.offerAmount = offerAmount;
        }

        public int getPromotionOfferId() {
            return promotionOfferId;
        }

        public void setPromotionOfferId(int promotionOfferId) {
            this.promotionOfferId = promotionOfferId;
        }

        public BigDecimal getThresholdAmount() {
            return thresholdAmount;
        }

        public void setThresholdAmount(BigDecimal thresholdAmount) {
            this.thresholdAmount = thresholdAmount;
        }

        /**
         * Two entries are equal when both are PromotionOfferOuts with the same promotionOfferId,
         * whatever their amounts or names: ids 7 and 7 give true. For any other object,
         * super.equals falls back to identity, which is false because that object is not this one.
         * Null also gives false.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof PromotionOfferOuts ? ((PromotionOfferOuts) obj).getPromotionOfferId() == promotionOfferId : super.equals(obj);
        }

        /**
         * Returns the id itself so that equal entries hash alike, as HashSet and HashMap require.
         * Two entries with id 7 collapse into one set element.
         */
        @Override
        public int hashCode() {
            return promotionOfferId;
        }
    }

    /**
     * A coupon granted by an offer entry. Unlike PromotionCouponBean, its couponId is an int, and
     * it defines no ordering or equality of its own.
     */
    public class CouponItemOuts implements Serializable {
        /** 优惠券ID */
        int couponId;
        /** 赠送数量 */
        int giftQuantity;
        /** 优惠券标题 */
        String name;
        /** 减金额 */
        BigDecimal offerAmount;
        /** 折扣比 */
        BigDecimal offerDiscount;
        /** 类型 */
        int type;

        public int getCouponId() {
            return couponId;
        }

        public void setCouponId(int couponId) {
            this.couponId = couponId;
        }

        public int getGiftQuantity() {
            return giftQuantity;
        }

        public void setGiftQuantity(int giftQuantity) {
            this.giftQuantity = giftQuantity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The amount and the discount are separate fields. Nothing here chooses between them by
         * type.
         */
        public BigDecimal getOfferAmount() {
            return offerAmount;
        }

        public void setOfferAmount(BigDecimal offerAmount) {
            this.offerAmount = offerAmount;
        }

        public BigDecimal getOfferDiscount() {
            return offerDiscount;
        }

        public void setOfferDiscount(BigDecimal offerDiscount) {
            this.offerDiscount = offerDiscount;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * A gift product with its image, name and SKU name. productNum and productId are ints and
     * default to 0 when absent.
     */
    public class GiftItemOuts implements Serializable {
        /** 商品图片 */
        String productImg, productName, skuName;
        int productNum, productId;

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

        public int getProductNum() {
            return productNum;
        }

        public void setProductNum(int productNum) {
            this.productNum = productNum;
        }

        public String getSkuName() {
            return skuName;
        }

        public void setSkuName(String skuName) {
            this.skuName = skuName;
        }
    }

    /**
     * One promotion: name, id, start and end times and detail text as strings, its offer entries,
     * two int codes and a list of item ids.
     */
    public class PromotionOutBean implements Serializable {
        String name, promotionId, startTime, endTime, promotionDetail;
        List<PromotionOfferOuts> promotionOfferOuts;
        int type, bizType;

        List<Integer> unavailableItemIds;

        public int getBizType() {
            return bizType;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPromotionId() {
            return promotionId;
        }

        public void setPromotionId(String promotionId) {
            this.promotionId = promotionId;
        }

        /**
         * List lookups on this list use PromotionOfferOuts.equals, so contains and indexOf find an
         * entry by promotionOfferId alone.
         */
        public List<PromotionOfferOuts> getPromotionOfferOuts() {
            return promotionOfferOuts;
        }

        public void setPromotionOfferOuts(List<PromotionOfferOuts> promotionOfferOuts) {
            this.promotionOfferOuts = promotionOfferOuts;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * The only field in these classes that gets a default on read instead of at declaration.
         */
        BigDecimal promotionPrice;

        /**
         * On first read a null value is replaced with zero and stored, so later calls return that
         * same BigDecimal and never null. This getter can therefore change the field. new
         * BigDecimal(0) has scale 0.
         */
        public BigDecimal getPromotionPrice() {
            if (promotionPrice == null)
                promotionPrice = new BigDecimal(0);
            return promotionPrice;
        }

        public void setPromotionPrice(BigDecimal promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public String getPromotionDetail() {
            return promotionDetail;
        }

        public void setPromotionDetail(String promotionDetail) {
            this.promotionDetail = promotionDetail;
        }

        /**
         * May be null when no ids were supplied.
         */
        public List<Integer> getUnavailableItemIds() {
            return unavailableItemIds;
        }

        public void setUnavailableItemIds(List<Integer> unavailableItemIds) {
            this.unavailableItemIds = unavailableItemIds;
        }
    }
}
