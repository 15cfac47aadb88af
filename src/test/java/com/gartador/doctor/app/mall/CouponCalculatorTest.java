/*
 * Checks the coupon rules in CouponCalculator and the cart types directly, with no server or
 * screen. coupon and item build the inputs; findBestCoupon returns a CartSummary whose total is
 * the saving and whose first split names the winning coupon and the goods it covers;
 * findCouponCombinations maps each coupon id to the groups of goods that reach its minimum;
 * CartSplit's own ordering is tested last.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartador.doctor.cart.CartSplit;
import com.gartador.doctor.cart.CartSummary;
import com.gartador.doctor.cart.ItemGroup;
import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.util.CouponCalculator;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The coupon rules the cart and the order confirmation rest on (util/CouponCalculator, cart/*). */
public class CouponCalculatorTest {
    /**
     * Serves only as the outer instance that the inner PromotionCouponBean needs to be created.
     */
    private final PromotionInfo info = new PromotionInfo();

    /** type 0: amount off; else a discount in tenths, capped at max when max > 0. */
    private PromotionInfo.PromotionCouponBean coupon(String id, int type, String minPoint, String offer, String max, Integer... notCovered) {
        PromotionInfo.PromotionCouponBean c = info.new PromotionCouponBean();
        c.setCouponId(id);
        c.setType(type);
        c.setMinPoint(new BigDecimal(minPoint));
        c.setOfferAmount(new BigDecimal(type == 0 ? offer : "0"));
        c.setOfferDiscount(new BigDecimal(type == 0 ? "0" : offer));
        c.setMaxOfferAmount(new BigDecimal(max));
        c.setUnavailableItemIds(Arrays.asList(notCovered));
        return c;
    }

    /**
     * The sku id is derived as productId × 10, so product 301 gets sku 3010; prices come from
     * strings, so BigDecimal holds them exactly.
     */
    private static CartItemBean item(int productId, String price, int quantity) {
        CartItemBean item = new CartItemBean();
        item.setProductId(productId);
        item.setProductSkuId(productId * 10);
        item.setPurchasePrice(new BigDecimal(price));
        item.setQuantity(quantity);
        return item;
    }

    @Test
    public void theBestCouponIsTheLargestSavingOnTheGoodsItCovers() {
        // Goods total 199 + 2 × 89.5 = 378.
        List<CartItemBean> cart = Arrays.asList(item(301, "199", 1), item(302, "89.5", 2));
        // 10 off 100; 10% off 378 is 37.8, capped at 30; 20 off 150 counts the meter (199) alone
        CartSummary best = CouponCalculator.findBestCoupon(Arrays.asList(coupon("401", 0, "100", "10", "10"),
                coupon("405", 1, "100", "9", "30"), coupon("402", 0, "150", "20", "20", 302)), cart);
        // The saving is 30 from coupon 405, beating 401's 10 and 402's 20.
        assertEquals(30.0, best.getTotal(), 0);
        assertEquals("405", best.getSplits().get(0).getName());
        // The winning split holds both items because 405 excludes none.
        assertEquals(2, best.getSplits().get(0).getItems().size());

        // With 302 excluded, only the meter is covered, and its 199 alone reaches the 150 minimum.
        CartSummary meter = CouponCalculator.findBestCoupon(Collections.singletonList(coupon("402", 0, "150", "20", "20", 302)), cart);
        assertEquals(Collections.singletonList(cart.get(0)), meter.getSplits().get(0).getItems());
    }

    @Test
    public void noCouponReachedSavesNothingAndNoneSavesMoreThanTheGoodsCost() {
        // Two strips at 89.5 make 179.
        List<CartItemBean> strips = Collections.singletonList(item(302, "89.5", 2));
        // 179 of strips: the meter's coupon covers none of it, the other needs 200
        CartSummary none = CouponCalculator.findBestCoupon(Arrays.asList(coupon("402", 0, "150", "20", "20", 302),
                coupon("406", 0, "200", "30", "30")), strips);
        // When no coupon qualifies, the summary has a zero saving and no splits at all.
        assertEquals(0.0, none.getTotal(), 0);
        assertTrue(none.getSplits().isEmpty());

        // Six items at 5 cost 30, so a 50-off coupon with no minimum saves only 30.
        assertEquals(30.0, CouponCalculator.findBestCoupon(Collections.singletonList(coupon("407", 0, "0", "50", "50")),
                Collections.singletonList(item(307, "5", 6))).getTotal(), 0);
        // 50 off the 30 it covers saves 30, less than 40 off the whole 130
        CartSummary capped = CouponCalculator.findBestCoupon(Arrays.asList(coupon("409", 0, "0", "50", "50", 308),
                coupon("410", 0, "0", "40", "40")), Arrays.asList(item(307, "30", 1), item(308, "100", 1)));
        // 409 excludes product 308, so it covers only the 30 item; 410 covers all 130 and saves
        // 40.
        assertEquals(40.0, capped.getTotal(), 0);
        assertEquals("410", capped.getSplits().get(0).getName());
        // a discount with no cap: 20% off 179 is 35.8
        assertEquals(35.8, CouponCalculator.findBestCoupon(Collections.singletonList(coupon("408", 1, "0", "8", "0")), strips).getTotal(), 1e-9);
    }

    @Test
    public void combinationsAreTheCoveredGroupsOfGoodsThatReachTheMinimum() {
        // Goods priced 60, 50 and 30.
        List<CartItemBean> cart = Arrays.asList(item(1, "60", 1), item(2, "50", 1), item(3, "30", 1));
        HashMap<String, ItemGroup> groups = CouponCalculator.findCouponCombinations(Arrays.asList(
                coupon("a", 0, "80", "10", "10", 3), coupon("b", 0, "0", "5", "5"), coupon("c", 0, "500", "50", "50")), cart);
        // a: of the first two, only both together reach 80; b: every non-empty group of the three; c: none
        assertEquals(1, groups.get("a").getSplits().size());
        // The ratio is the saving over the group's base: 10 / (60 + 50).
        assertEquals(10.0 / 110, groups.get("a").getSplits().get(0).getRatio(), 1e-9);
        assertEquals(Arrays.asList(cart.get(0), cart.get(1)), groups.get("a").getSplits().get(0).getItems());
        // Three items give 2³ − 1 = 7 non-empty groups, and all of them reach b's minimum of 0.
        assertEquals(7, groups.get("b").getSplits().size());
        // No group reaches c's 500, so c gets no entry at all, not an empty one.
        assertTrue(!groups.containsKey("c"));
    }

    @Test
    public void splitsRankByAmountThenByShareOfTheirBase() {
        // The third argument is the base and the fourth the saving: largest saves 30, and richer's
        // 10/50 beats small's 10/100.
        CartSplit small = new CartSplit("a", new ArrayList<>(), 100.0, 10.0);
        CartSplit richer = new CartSplit("b", new ArrayList<>(), 50.0, 10.0);
        CartSplit largest = new CartSplit("c", new ArrayList<>(), 200.0, 30.0);
        List<CartSplit> splits = new ArrayList<>(Arrays.asList(small, richer, largest));
        Collections.sort(splits);
        assertEquals(Arrays.asList(largest, richer, small), splits);
        // Splits with equal base and saving compare as 0 even with different names, so the name
        // plays no part in ranking.
        assertEquals(0, small.compareTo(new CartSplit("d", new ArrayList<>(), 100.0, 10.0)));
    }
}
