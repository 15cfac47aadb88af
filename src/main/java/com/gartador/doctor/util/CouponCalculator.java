/*
 * Works out coupon savings for a cart in two ways: it picks the single coupon that saves most on
 * all eligible items, and it lists every subset of eligible items with the saving each coupon
 * gives it. For each coupon, items whose product id is in the coupon's unavailable list are
 * dropped, and the rest are summed by real price. A coupon applies only when that sum reaches its
 * minimum point. Type 0 coupons take a fixed offer amount and other types take a capped percentage
 * discount, with the saving clamped to the items' total.
 */
package com.gartador.doctor.util;

import com.gartador.doctor.cart.CartSplit;
import com.gartador.doctor.cart.CartSummary;
import com.gartador.doctor.cart.ItemGroup;
import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.PromotionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 优惠券计算
 */
public class CouponCalculator {
    public static CartSummary findBestCoupon(List<PromotionInfo.PromotionCouponBean> promotionCouponBeen, List<CartItemBean> cartItems) {
        CartSummary bestSplit = computeBestCoupon(promotionCouponBeen, cartItems);
        return bestSplit;
    }

    // 寻找单个最优的优惠券
    private static CartSummary computeBestCoupon(List<PromotionInfo.PromotionCouponBean> promotionCouponBeen, List<CartItemBean> cartItems) {
        HashMap<String, BigDecimal> realPrice = new HashMap<String, BigDecimal>();
        HashMap<String, BigDecimal> offerPrice = new HashMap<String, BigDecimal>();
        // Best amount found so far. It starts at zero and only a strictly larger amount replaces
        // it, so a tie keeps the earlier coupon and a coupon worth zero is never chosen.
        Double cost = 0.0;
        CartSplit bestSplit = null;
        CartSummary cartSummary = new CartSummary();
        for (PromotionInfo.PromotionCouponBean promotionCoupon : promotionCouponBeen) {
            // Used as a set of excluded product ids and rebuilt fresh for each coupon.
            HashMap<Integer, Integer> unavailableItemIds = new HashMap<Integer, Integer>();
            List<CartItemBean> itemBeanList = new ArrayList<CartItemBean>();

            BigDecimal totalCost = new BigDecimal(0);
            for (Integer id : promotionCoupon.getUnavailableItemIds()) {
                unavailableItemIds.put(id, id);
            }
            for (CartItemBean item : cartItems) {
                if (unavailableItemIds.get(item.getProductId()) == null) {
                    itemBeanList.add(item);
                    totalCost = totalCost.add(item.getRealPrice());
                }
            }
            // A coupon counts only if at least one item is left and their total reaches the
            // minimum point; both sides are compared as doubles.
            if (itemBeanList.size() > 0 && totalCost.doubleValue() >= promotionCoupon.getMinPoint().doubleValue()) {
                BigDecimal offerAmount;
                if (promotionCoupon.getType() == 0) {
                    // 减法
                    offerAmount = promotionCoupon.getOfferAmount();
                } else {
                    // 折扣
                    // 两位小数，四舍五入
                    offerAmount = totalCost.multiply(new BigDecimal(1).subtract((promotionCoupon.getOfferDiscount().divide(new BigDecimal(10), 2, BigDecimal.ROUND_HALF_UP)))).setScale(2, BigDecimal.ROUND_HALF_UP);
                    // A max offer amount of zero or less means no cap. Example: total 200 with
                    // offer discount 8.5 gives 8.5/10 = 0.85 and a saving of 200 × (1 − 0.85) =
                    // 30.00, which a cap of 20 reduces to 20.
                    if (promotionCoupon.getMaxOfferAmount().doubleValue() > 0) {
                        if (offerAmount.doubleValue() > promotionCoupon.getMaxOfferAmount().doubleValue()) {
                            offerAmount = promotionCoupon.getMaxOfferAmount();
                        }
                    }
                }
                CartSplit cartSplit = new CartSplit(promotionCoupon.getCouponId(), itemBeanList, totalCost.doubleValue(), offerAmount.doubleValue());
                // 当用户使用优惠券时候的金额低于最大的优惠额度，则进行优化
                if (offerAmount.doubleValue() > totalCost.doubleValue()) {
                    // Example: a fixed 50 off on items totalling 30 sets the split's amount to 30.
                    cartSplit.setAmount(totalCost.doubleValue());
                }
                // 如果有多个优惠券，取最大的那一个
                if (cost < cartSplit.getAmount()) {
                    cost = cartSplit.getAmount();
                    bestSplit = cartSplit;
                }
            }
        }
        // With no applicable coupon, the summary is returned as newly constructed, with no split
        // added.
        if (bestSplit != null) {
            cartSummary.setTotal(bestSplit.getAmount());
            cartSummary.getSplits().add(bestSplit);
        }
        return cartSummary;
    }

    // 寻找所有的组合
    public static HashMap<String, ItemGroup> findCouponCombinations(List<PromotionInfo.PromotionCouponBean> promotionCouponBeen, List<CartItemBean> cartItems) {
        // Keyed by coupon id, so a later coupon with the same id replaces an earlier group.
        HashMap<String, ItemGroup> comtribute = new HashMap<String, ItemGroup>();
        for (PromotionInfo.PromotionCouponBean promotionCoupon : promotionCouponBeen) {
            HashMap<Integer, Integer> unavailableItemIds = new HashMap<Integer, Integer>();
            List<CartItemBean> itemBeanList = new ArrayList<CartItemBean>();
            for (Integer id : promotionCoupon.getUnavailableItemIds()) {
                unavailableItemIds.put(id, id);
            }
            for (CartItemBean item : cartItems) {
                if (unavailableItemIds.get(item.getProductId()) == null) {
                    itemBeanList.add(item);
                }
            }
            // Coupons with no eligible items, or whose every subset misses the minimum point, add
            // no entry.
            if (itemBeanList.size() > 0) {
                ItemGroup additiveGroup = new ItemGroup(promotionCoupon.getCouponId());
                collectCombinations(itemBeanList, additiveGroup, promotionCoupon);
                if (additiveGroup.getSplits().size() > 0) {
                    comtribute.put(promotionCoupon.getCouponId(), additiveGroup);
                }
            }
        }
        return comtribute;
    }

    // 类似于普通组合算法
    private static void collectCombinations(List<CartItemBean> items,
                                            ItemGroup additiveGroup, PromotionInfo.PromotionCouponBean promotionCoupon) {
        // Runs one pass per subset size, so n eligible items give 2^n − 1 subsets, for example 7
        // for three items.
        if (items == null || items.size() == 0)
            return;
        // Shared working stack of chosen items, reused by every recursive call.
        ArrayList<CartItemBean> sumList = new ArrayList<CartItemBean>();
        for (int k = 1; k <= items.size(); k++) {
            buildCombination(items, 0, k, sumList, additiveGroup, promotionCoupon);
        }
    }

    /**
     * Picks k more items from items[offset..] by first including items[offset] and then skipping
     * it. It pushes to sumList before the include branch and pops afterwards, so sumList is
     * restored for the skip branch.
     */
    private static void buildCombination(List<CartItemBean> items, int offset, int k,
                                         List<CartItemBean> sumList, ItemGroup additiveGroup, PromotionInfo.PromotionCouponBean promotionCoupon) {
        // A complete subset is priced and recorded only if its total reaches the minimum point.
        // The k check comes before the offset check so that a subset completed by the last item
        // still counts.
        if (k == 0) {
            Iterator<CartItemBean> it = sumList.iterator();
            BigDecimal totalCost = new BigDecimal(0);
            List<CartItemBean> itemBeanList = new ArrayList<CartItemBean>();
            while (it.hasNext()) {
                CartItemBean item = it.next();
                totalCost = totalCost.add(item.getRealPrice());
                itemBeanList.add(item);
            }
            if (totalCost.doubleValue() >= promotionCoupon.getMinPoint().doubleValue()) {
                BigDecimal offerAmount;
                if (promotionCoupon.getType() == 0) {
                    // 减法
                    offerAmount = promotionCoupon.getOfferAmount();
                } else {
                    // 折扣
                    offerAmount = totalCost.multiply(new BigDecimal(1).subtract((promotionCoupon.getOfferDiscount().divide(new BigDecimal(10), 2, BigDecimal.ROUND_HALF_UP)))).setScale(2, BigDecimal.ROUND_HALF_UP);
                    if (promotionCoupon.getMaxOfferAmount().doubleValue() > 0
                            && offerAmount.doubleValue() > promotionCoupon.getMaxOfferAmount().doubleValue()) {
                        offerAmount = promotionCoupon.getMaxOfferAmount();
                    }
                }
                // 当用户使用优惠券时候的金额低于最大的优惠额度，则进行优化
                if (offerAmount.doubleValue() > totalCost.doubleValue()) {
                    // Clamps the saving to the subset's total, so a fixed 50 off on a subset
                    // costing 30 records 30.
                    offerAmount = totalCost;
                }
                CartSplit cartSplit = new CartSplit(additiveGroup.getName(), itemBeanList, totalCost.doubleValue(), offerAmount.doubleValue());
                additiveGroup.addSplit(cartSplit);
            }
            return;
        }
        // Fewer than k items remain, so this branch yields nothing.
        if (offset == items.size()) {
            return;
        }
        sumList.add(items.get(offset));
        buildCombination(items, offset + 1, k - 1, sumList, additiveGroup, promotionCoupon);
        sumList.remove(items.get(offset));
        buildCombination(items, offset + 1, k, sumList, additiveGroup, promotionCoupon);
    }
}
