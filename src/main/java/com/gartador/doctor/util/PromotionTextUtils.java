/*
 * Turns promotion data into Chinese display strings and works out how much each cart promotion
 * takes off. applyPromotions is the entry point for pricing. assignEligibleItems first wipes old
 * results from every cart item and promotion and maps each promotion id to the items it does not
 * exclude. calculatePromotionPrices then tests each offer's threshold, writes the discount and
 * buildOfferText's detail onto the promotion, and splits the discount over the mapped items.
 * buildPromotionSummary, buildOfferText and buildCouponText are standalone formatters that print
 * amounts by the same rule formatDecimal applies. Items and promotions are changed in place, so
 * callers read results from the objects they passed.
 */
package com.gartador.doctor.util;

import android.text.TextUtils;

import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.PromotionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionTextUtils {

    /**
     * 生成促销信息
     */
    public static String buildPromotionSummary(List<PromotionInfo.PromotionOutBean> bindPromotionOuts) {

        String promotionText = "";

        for (PromotionInfo.PromotionOutBean bean : bindPromotionOuts) {
            for (PromotionInfo.PromotionOfferOuts offer : bean.getPromotionOfferOuts()) {

                String offerText = "";

                String thresholdAmount = "";
                // An amount prints through intValue when TextFormatUtil.isIntegerValue accepts its
                // text, and through doubleValue otherwise, the same rule as formatDecimal.
                if (TextFormatUtil.isIntegerValue(offer.getThresholdAmount().toString())) {
                    thresholdAmount = thresholdAmount + offer.getThresholdAmount().intValue();
                } else {
                    thresholdAmount = thresholdAmount + offer.getThresholdAmount().doubleValue();
                }

                String offerAmount = "";
                if (TextFormatUtil.isIntegerValue(offer.getOfferAmount().toString())) {
                    offerAmount = offerAmount + offer.getOfferAmount().intValue();
                } else {
                    offerAmount = offerAmount + offer.getOfferAmount().doubleValue();
                }

                // bizType picks the phrase: 0 repeats per threshold (每满), 1 is a single threshold
                // (满) with a cash cut, and 2 is a discount in 折. Type 0 measures the threshold in
                // 元 and any other type in 件. A non-positive offer amount leaves only the
                // threshold, and a bizType outside 0 to 2 leaves offerText empty before the extras
                // are added.
                switch (bean.getBizType()) {
                    case 0:
                        if (offer.getOfferAmount().doubleValue() > 0) {
                            offerText = "每满" + thresholdAmount + (bean.getType() == 0 ? "元" : "件") + "减" + offerAmount + "元";
                        } else {
                            offerText = "每满" + thresholdAmount + (bean.getType() == 0 ? "元" : "件");
                        }
                        break;
                    case 1:
                        if (offer.getOfferAmount().doubleValue() > 0) {
                            offerText = "满" + thresholdAmount + (bean.getType() == 0 ? "元" : "件") + "减" + offerAmount + "元";
                        } else {
                            offerText = "满" + thresholdAmount + (bean.getType() == 0 ? "元" : "件");
                        }
                        break;
                    case 2:
                        if (offer.getOfferAmount().doubleValue() > 0) {
                            offerText = "满" + thresholdAmount + (bean.getType() == 0 ? "元" : "件") + "享" + offerAmount + "折";
                        } else {
                            offerText = "满" + thresholdAmount + (bean.getType() == 0 ? "元" : "件");
                        }
                        break;
                }

                if (offer.getIsShipping() == 1) {
                    offerText = offerText + "，包邮";
                }

                if (offer.getCouponOuts() != null && offer.getCouponOuts().size() > 0) {
                    for (PromotionInfo.CouponItemOuts c : offer.getCouponOuts()) {
                        BigDecimal bigDecimal;
                        if (c.getType() == 0) {
                            bigDecimal = c.getOfferAmount();
                        } else {
                            bigDecimal = c.getOfferDiscount();
                        }

                        String couponOfferAmount = "";
                        if (TextFormatUtil.isIntegerValue(bigDecimal.toString())) {
                            couponOfferAmount = couponOfferAmount + bigDecimal.intValue();
                        } else {
                            couponOfferAmount = couponOfferAmount + bigDecimal.doubleValue();
                        }

                        String couponText = couponOfferAmount + (c.getType() == 0 ? "元" : "折");

                        // The "，" separator is added only when the offer amount is positive, so an
                        // offer with no cut joins its coupon text straight onto the threshold
                        // phrase, as in 满3件送10元优惠券.
                        offerText = offerText + (offer.getOfferAmount().doubleValue() > 0 ? "，" : "") + "送" + couponText + "优惠券";
                    }
                }


                if (offer.getGiftItemOuts() != null && offer.getGiftItemOuts().size() > 0) {
                    for (PromotionInfo.GiftItemOuts gio : offer.getGiftItemOuts()) {
                        offerText = offerText + (offer.getOfferAmount().doubleValue() > 0 ? "，" : "") + "送" + gio.getProductName() + "(" + gio.getSkuName() + ")x" + gio.getProductNum();
                    }
                }

                // Accumulates across both loops: each finished offer is appended after the text
                // built so far, joined with "，".
                if (!TextUtils.isEmpty(promotionText)) {
                    offerText = promotionText + "，" + offerText;
                }

                promotionText = offerText;
            }
        }

        return promotionText;
    }

    /**
     * 拼凑出 offerText
     */
    public static String buildOfferText(int bizType, int type, PromotionInfo.PromotionOfferOuts promotionOfferOuts) {
        String offerText = "";

        String thresholdAmount = "";
        if (TextFormatUtil.isIntegerValue(promotionOfferOuts.getThresholdAmount().toString())) {
            thresholdAmount = thresholdAmount + promotionOfferOuts.getThresholdAmount().intValue();
        } else {
            thresholdAmount = thresholdAmount + promotionOfferOuts.getThresholdAmount().doubleValue();
        }

        String offerAmount = "";
        if (TextFormatUtil.isIntegerValue(promotionOfferOuts.getOfferAmount().toString())) {
            offerAmount = offerAmount + promotionOfferOuts.getOfferAmount().intValue();
        } else {
            offerAmount = offerAmount + promotionOfferOuts.getOfferAmount().doubleValue();
        }

        switch (bizType) {
            case 0:
                if (promotionOfferOuts.getOfferAmount().doubleValue() > 0) {
                    offerText = "每满" + thresholdAmount + (type == 0 ? "元" : "件") + "减" + offerAmount + "元 ";
                } else {
                    offerText = "每满" + thresholdAmount + (type == 0 ? "元" : "件") + " ";
                }
                break;
            case 1:
                if (promotionOfferOuts.getOfferAmount().doubleValue() > 0) {
                    offerText = "满" + thresholdAmount + (type == 0 ? "元" : "件") + "减" + offerAmount + "元 ";
                } else {
                    offerText = "满" + thresholdAmount + (type == 0 ? "元" : "件") + " ";
                }
                break;
            case 2:
                if (promotionOfferOuts.getOfferAmount().doubleValue() > 0) {
                    offerText = "满" + thresholdAmount + (type == 0 ? "元" : "件") + "享" + offerAmount + "折 ";
                } else {
                    offerText = "满" + thresholdAmount + (type == 0 ? "元" : "件") + " ";
                }
                break;
        }

        if (promotionOfferOuts.getIsShipping() == 1) {
            offerText = offerText + "，包邮";
        }

        // Sum of the cash coupons' amounts, used only when the offer has more than one coupon.
        BigDecimal couponOfferDiff = new BigDecimal("0");

        if (promotionOfferOuts.getCouponOuts() != null && promotionOfferOuts.getCouponOuts().size() > 0) {

            // 记录最后一张优惠券是否为折扣券
            boolean discountCoupon = false;
            int couponNum = 0;

            for (PromotionInfo.CouponItemOuts c : promotionOfferOuts.getCouponOuts()) {
                couponNum++;
                BigDecimal bigDecimal;
                if (c.getType() == 0) {
                    bigDecimal = c.getOfferAmount();
                } else {
                    bigDecimal = c.getOfferDiscount();
                }

                String couponOfferAmount = "";
                if (TextFormatUtil.isIntegerValue(bigDecimal.toString())) {
                    couponOfferAmount = couponOfferAmount + bigDecimal.intValue();
                } else {
                    couponOfferAmount = couponOfferAmount + bigDecimal.doubleValue();
                }

                String couponText = couponOfferAmount + (c.getType() == 0 ? "元" : "折");

                // With a single coupon, that coupon's text is appended directly. With several
                // coupons, nothing is written inside the loop; cash amounts are only added into
                // couponOfferDiff.
                if (c.getType() == 0) {
                    if (promotionOfferOuts.getCouponOuts().size() == 1) {
                        offerText = offerText + (promotionOfferOuts.getOfferAmount().doubleValue() > 0 ? "，" : "") + "送" + couponText + "优惠券 ";
                    } else {
                        couponOfferDiff = couponOfferDiff.add(c.getOfferAmount());
                    }
                    discountCoupon = false;
                } else {
                    if (promotionOfferOuts.getCouponOuts().size() == 1) {
                        offerText = offerText + (promotionOfferOuts.getOfferAmount().doubleValue() > 0 ? "，" : "") + "送" + couponText + "优惠券 ";
                    }
                    discountCoupon = true;
                }
            }

            // For several coupons, the last coupon in the list decides the wording. If it is a
            // cash coupon, the summed cash amount is shown, as 5元 and 10元 giving 送15元优惠券. If it is
            // a discount coupon, the plain 送优惠券 is shown. Only cash coupons enter the sum, so 8折
            // then 10元 gives 送10元优惠券. This group text gets no leading "，".
            if (couponNum > 1 && !discountCoupon) {
                offerText = offerText + "送" + (TextFormatUtil.isIntegerValue(couponOfferDiff.toString()) ? (couponOfferDiff.intValue() + "") : (couponOfferDiff.doubleValue() + "")) + "元优惠券 ";
            }
            if (couponNum > 1 && discountCoupon) {
                offerText = offerText + "送优惠券 ";
            }
        }

        if (promotionOfferOuts.getGiftItemOuts() != null && promotionOfferOuts.getGiftItemOuts().size() > 0) {
            for (PromotionInfo.GiftItemOuts gio : promotionOfferOuts.getGiftItemOuts()) {
                offerText = offerText + (promotionOfferOuts.getOfferAmount().doubleValue() > 0 ? "，" : "") + "送" + gio.getProductName() + "(" + gio.getSkuName() + ")x" + gio.getProductNum() + " ";
            }
        }

        return offerText;
    }

    /**
     * 计算促销活动 并且给cart item bean 赋值
     */
    public static void applyPromotions(List<CartItemBean> cartItemBeanList, List<PromotionInfo.PromotionOutBean> promotionOutBeanList) {
        //建立促销活动和商品的对应关系
        Map<String, List<CartItemBean>> promotionToProductMap = new HashMap<>();
        // The order matters. assignEligibleItems resets the fields that calculatePromotionPrices
        // only writes when an offer matches, so running the calculation alone would leave an
        // earlier run's values on promotions whose offers no longer match.
        assignEligibleItems(promotionToProductMap, cartItemBeanList, promotionOutBeanList);

        //计算好所有的促销
        calculatePromotionPrices(promotionToProductMap, promotionOutBeanList);
    }

    /**
     * 先把每个促销和非kicked out的商品对应起来
     */
    private static void assignEligibleItems(Map<String, List<CartItemBean>> promotionToProductMap, List<CartItemBean> cartItemBeanList, List<PromotionInfo.PromotionOutBean> promotionOutBeanList) {
        // Every item is wiped before any promotion is examined, so an item that no promotion
        // claims ends with no promotion data.
        for (CartItemBean cartItemBean : cartItemBeanList) {
            clearPromotion(cartItemBean);
        }
        //清空之前的promotion price
        for (PromotionInfo.PromotionOutBean promotion : promotionOutBeanList) {
            // The reset means a promotion without items, or whose offers all miss, reports zero
            // and an empty detail after the calculation.
            promotion.setPromotionPrice(new BigDecimal(0));
            promotion.setPromotionDetail("");

            //每个promotion对应的商品 去掉kicked out的商品
            List<CartItemBean> itemBeanList = new ArrayList<>();
            for (CartItemBean cartItemBean : cartItemBeanList) {
                // 要把之前计算过商品的促销信息都先清空
                cartItemBean.setPromotionString("");
                cartItemBean.setPromotionOfferId("");
                cartItemBean.setPromotionId("");
                cartItemBean.setRealPrice(null);

                // An item joins this promotion unless its product id is in the promotion's
                // unavailable list, so the same item can sit in several promotions' lists. A
                // promotion with no items is left out of the map. Promotions sharing an id
                // overwrite each other's map entry.
                if (!promotion.getUnavailableItemIds().contains(cartItemBean.getProductId())) {
                    itemBeanList.add(cartItemBean);
                }
            }
            // promotion对应的商品在购物车里找的到
            if (itemBeanList.size() > 0) {
                promotionToProductMap.put(promotion.getPromotionId(), itemBeanList);
            }
        }
    }

    /**
     * 计算出每个促销最终的价格
     */
    private static void calculatePromotionPrices(Map<String, List<CartItemBean>> promotionToProductMap, List<PromotionInfo.PromotionOutBean> promotionOutBeanList) {
        // 计算出每个promotion最终的价格
        for (PromotionInfo.PromotionOutBean promotion : promotionOutBeanList) {
            // Promotions absent from the map keep the zero price and empty detail set in
            // assignEligibleItems.
            List<CartItemBean> cartItemBeans = promotionToProductMap.get(promotion.getPromotionId());
            if (cartItemBeans == null || cartItemBeans.size() <= 0) {
                continue;
            }

            // 找出每个促销参与商品的总价或者总件数
            BigDecimal promoItemsTotalPrice = new BigDecimal(0);
            int promoItemsTotalQty = 0;
            for (CartItemBean cartItemBean : cartItemBeans) {
                // The price total sums purchasePrice × quantity and the quantity total counts
                // units. Type 0 tests thresholds against the price total and type 1 against the
                // quantity total.
                promoItemsTotalPrice = promoItemsTotalPrice.add(cartItemBean.getPurchasePrice().multiply(new BigDecimal(cartItemBean.getQuantity())));
                promoItemsTotalQty += cartItemBean.getQuantity();
            }

            int promotionType = promotion.getType();
            int bizType = promotion.getBizType();
            BigDecimal promoPrice = new BigDecimal(0);
            String tempOfferText = "";
            boolean needShowDefaultText = true;
            // Offers are tested in list order. Each one that meets its threshold overwrites the
            // promotion's price and detail and the items' fields, so the last met offer in the
            // list is what remains. The condition reads as (type 0 and price met) or (type 1 and
            // quantity met), since && binds tighter than ||; any other type meets nothing.
            for (PromotionInfo.PromotionOfferOuts promotionOfferOuts : promotion.getPromotionOfferOuts()) {
                // 判断满足门槛的优惠
                if (promotion.getType() == 0 && promoItemsTotalPrice.doubleValue() >= promotionOfferOuts.getThresholdAmount().doubleValue() ||
                        promotion.getType() == 1 && promoItemsTotalQty >= promotionOfferOuts.getThresholdAmount().intValue()) {
                    String thresholdAmount = "";
                    if (TextFormatUtil.isIntegerValue(promotionOfferOuts.getThresholdAmount().toString())) {
                        thresholdAmount = thresholdAmount + promotionOfferOuts.getThresholdAmount().intValue();
                    } else {
                        thresholdAmount = thresholdAmount + promotionOfferOuts.getThresholdAmount().doubleValue();
                    }

                    String offerAmount = "";
                    if (TextFormatUtil.isIntegerValue(promotionOfferOuts.getOfferAmount().toString())) {
                        offerAmount = offerAmount + promotionOfferOuts.getOfferAmount().intValue();
                    } else {
                        offerAmount = offerAmount + promotionOfferOuts.getOfferAmount().doubleValue();
                    }
                    // 根据类型计算优惠后的价格
                    switch (bizType) {
                        case 0:
                            //每满
                            BigDecimal yingXiangBeiZhu;
                            // 每满 applies the discount once per full threshold, counted by a
                            // division rounded down. Example: price total 250, threshold 100 and
                            // offer 20 give 2 × 20 = 40. The threshold must be nonzero, since
                            // BigDecimal.divide throws ArithmeticException on zero.
                            if (promotionType == 0) {
                                yingXiangBeiZhu = promoItemsTotalPrice.divide(promotionOfferOuts.getThresholdAmount(), 0, BigDecimal.ROUND_DOWN);
                            } else {
                                yingXiangBeiZhu = new BigDecimal(promoItemsTotalQty).divide(promotionOfferOuts.getThresholdAmount(), 0, BigDecimal.ROUND_DOWN);
                            }
                            promoPrice = promotionOfferOuts.getOfferAmount().multiply(yingXiangBeiZhu);
                            tempOfferText = "每满" + thresholdAmount + (promotionType == 0 ? "元" : "件") + "减" + offerAmount + "元";
                            break;
                        case 1:
                            //满减
                            promoPrice = promotionOfferOuts.getOfferAmount();
                            // 避免满减超过商品总金额
                            if (promoPrice.doubleValue() > promoItemsTotalPrice.doubleValue()) {
                                // Example: a cut of 30 on items totalling 25 takes off 25.
                                promoPrice = promoItemsTotalPrice;
                            }
                            tempOfferText = "满" + thresholdAmount + (promotionType == 0 ? "元" : "件") + "减" + offerAmount + "元";
                            break;
                        case 2:
                            //折扣
                            promoPrice = promoItemsTotalPrice.subtract(promoItemsTotalPrice.multiply(promotionOfferOuts.getOfferAmount().divide(new BigDecimal(10), 2, BigDecimal.ROUND_HALF_UP)));
                            tempOfferText = "满" + thresholdAmount + (promotionType == 0 ? "元" : "件") + "享" + offerAmount + "折";
                            break;
                    }

                    if (promotionOfferOuts.getIsShipping() == 1) {
                        tempOfferText = tempOfferText + "，包邮";
                    }

                    if ((promotionOfferOuts.getCouponOuts() != null && promotionOfferOuts.getCouponOuts().size() > 0) ||
                            (promotionOfferOuts.getGiftItemOuts() != null && promotionOfferOuts.getGiftItemOuts().size() > 0)) {
                        // Once any met offer carries coupons or gifts, this stays false for the
                        // promotion's remaining offers, which disables the clearing branch below.
                        needShowDefaultText = false;
                    }

                    // 用计算出的值给promotion赋值
                    promotion.setPromotionPrice(promoPrice);
                    promotion.setPromotionDetail(buildOfferText(bizType, promotionType, promotionOfferOuts));

                    // 用计算出来的值给cart item bean赋值
                    for (CartItemBean cartItemBean : cartItemBeans) {
                        // Items get the short threshold text without coupons or gifts, while the
                        // promotion's detail from buildOfferText includes them. An item in several
                        // promotions' lists is rewritten by each one, so the last promotion
                        // processed with a met offer wins.
                        cartItemBean.setPromotionString(tempOfferText);
                        cartItemBean.setPromotionOfferId(promotionOfferOuts.getPromotionOfferId() + "");
                        cartItemBean.setPromotionId(promotion.getPromotionId());
                        BigDecimal productItemTotalPrice = cartItemBean.getPurchasePrice().multiply(new BigDecimal(cartItemBean.getQuantity()));

                        // 根据活动优惠的总金额 算出每个商品应该有的分担
                        BigDecimal yingXiangBeiZhuPerItem;
                        if (promotionType == 0 || promoItemsTotalPrice.signum() > 0) {
                            // The share is rounded to two decimals HALF_UP, so the shares need not
                            // add up to promoPrice. Three equal lines get 0.33 each and spread
                            // 0.99 of the discount. Type 0 needs a nonzero price total, and type 1
                            // uses quantity shares only when that total is zero.
                            yingXiangBeiZhuPerItem = productItemTotalPrice.divide(promoItemsTotalPrice, 2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            yingXiangBeiZhuPerItem = new BigDecimal(cartItemBean.getQuantity()).divide(new BigDecimal(promoItemsTotalQty), 2, BigDecimal.ROUND_HALF_UP);
                        }

                        // Example: an item worth 60 out of a 200 total takes a 0.30 share of a 40
                        // discount, so realPrice is 60 − 12 = 48.
                        BigDecimal itemPaidFinal = productItemTotalPrice.subtract(promoPrice.multiply(yingXiangBeiZhuPerItem));
                        // 计算出优惠后的商品总价格
                        cartItemBean.setRealPrice(itemPaidFinal);
                    }
                } else if (promoPrice.doubleValue() <= 0 && needShowDefaultText) {
                    //如果一个优惠都没满足 那就不显示文案 把之前的赋值的清除
                    for (CartItemBean cartItemBean : cartItemBeans) {
                        // Runs for an offer that misses its threshold while promoPrice is still
                        // zero or less and no matched offer had coupons or gifts. Only item fields
                        // are reset, and items last written by another promotion are left alone.
                        // The promotion price and detail keep their values.
                        if (TextUtils.equals(promotion.getPromotionId(), cartItemBean.getPromotionId())) {
                            clearPromotion(cartItemBean);
                        }
                    }
                }
            }
        }
    }

    /** Clears the item's promotion text, offer, promotion and its price after offers. */
    private static void clearPromotion(CartItemBean cartItemBean) {
        cartItemBean.setPromotionString("");
        cartItemBean.setPromotionOfferId("");
        cartItemBean.setPromotionId("");
        cartItemBean.setRealPrice(null);
    }


    /**
     * 优惠券文本
     */
    public static String buildCouponText(PromotionInfo.PromotionCouponBean couponBean) {
        // Cash coupons (type 0) show amount and discount coupons show offerDiscount in 折. A
        // minPoint above zero adds a 满 threshold, otherwise the text says 无门槛. Cash text has no 元
        // unit. Example: minPoint 100 and amount 10 give 满100减10, and a discount coupon with no
        // threshold, 8.5 and a cap of 20 gives 无门槛享8.5折，最多减20元.
        BigDecimal bigDecimal = null;
        if (couponBean.getType() == 0) {
            bigDecimal = couponBean.getOfferAmount();
        } else {
            bigDecimal = couponBean.getOfferDiscount();
        }

        String couponOfferAmount = "";
        if (TextFormatUtil.isIntegerValue(bigDecimal.toString())) {
            couponOfferAmount = couponOfferAmount + bigDecimal.intValue();
        } else {
            couponOfferAmount = couponOfferAmount + bigDecimal.doubleValue();
        }

        String couponMinPoint = "";
        if (TextFormatUtil.isIntegerValue(couponBean.getMinPoint().toString())) {
            couponMinPoint = couponMinPoint + couponBean.getMinPoint().intValue();
        } else {
            couponMinPoint = couponMinPoint + couponBean.getMinPoint().doubleValue();
        }

        String couponDescription;
        if (couponBean.getType() == 0) {
            // 满减
            if (couponBean.getMinPoint().doubleValue() > 0) {
                couponDescription = "满" + couponMinPoint + "减" + couponOfferAmount;
            } else {
                couponDescription = "无门槛减" + couponOfferAmount;
            }
        } else {
            // 满折
            if (couponBean.getMinPoint().doubleValue() > 0) {
                couponDescription = "满" + couponMinPoint + "享" + couponOfferAmount + "折";
            } else {
                couponDescription = "无门槛享" + couponOfferAmount + "折";
            }
            // The cap is shown only for discount coupons, and only when it is above zero.
            if (couponBean.getMaxOfferAmount().doubleValue() > 0) {
                couponDescription = couponDescription + String.format("，最多减%s元",
                        formatDecimal(couponBean.getMaxOfferAmount()));
            }
        }

        return couponDescription;
    }

    /**
     * Prints through intValue when TextFormatUtil.isIntegerValue accepts the value's text, and
     * through doubleValue otherwise. The inline amount blocks in this class repeat this rule.
     * intValue drops any fraction, so the check decides whether digits after the point can appear.
     */
    public static String formatDecimal(BigDecimal val) {
        if (TextFormatUtil.isIntegerValue(val.toString())) {
            return String.valueOf(val.intValue());
        } else {
            return String.valueOf(val.doubleValue());
        }
    }
}
