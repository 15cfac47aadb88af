/*
 * Plain unit tests of PromotionTextUtils' static helpers, with no Android or server involved. The
 * helpers build beans from PromotionInfo's inner classes, which need an enclosing instance, so
 * they all hang off one shared PromotionInfo. buildPromotionSummary and buildOfferText turn offers
 * into display text, buildCouponText does the same for a coupon, and applyPromotions writes
 * results back both onto the cart items (real price, promotion id) and onto each promotion
 * (saving, detail text), which the tests then read.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;

import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.util.PromotionTextUtils;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The promotion rules and texts the goods page, the cart and the order confirmation show (util/PromotionTextUtils). */
public class PromotionTextUtilsTest {
    /**
     * Serves only as the enclosing instance for the inner bean classes; none of its own fields are
     * set.
     */
    private final PromotionInfo info = new PromotionInfo();

    private PromotionInfo.PromotionOfferOuts offer(String threshold, String amount, int isShipping) {
        PromotionInfo.PromotionOfferOuts o = info.new PromotionOfferOuts();
        o.setThresholdAmount(new BigDecimal(threshold));
        o.setOfferAmount(new BigDecimal(amount));
        o.setIsShipping(isShipping);
        // Derives the offer id from the threshold with its point removed, e.g. "100" gives 100,
        // "2" gives 2 and "1.5" would give 15.
        o.setPromotionOfferId(Integer.parseInt(threshold.replace(".", "")));
        return o;
    }

    /** bizType 0 every full threshold, 1 once, 2 a discount; type 0 counts 元, 1 件. */
    private PromotionInfo.PromotionOutBean promotion(int bizType, int type, List<Integer> notCovered, PromotionInfo.PromotionOfferOuts... offers) {
        PromotionInfo.PromotionOutBean p = info.new PromotionOutBean();
        // The id is "50" plus the kind, e.g. "501" for bizType 1, so two promotions of the same
        // kind share an id.
        p.setPromotionId("50" + bizType);
        p.setBizType(bizType);
        p.setType(type);
        // Item ids the promotion leaves out. In the spread test the item with productId 3 is
        // excluded this way; the summary test passes null.
        p.setUnavailableItemIds(notCovered);
        // Copies the offers into an ArrayList, so the list is resizable rather than the fixed-size
        // view Arrays.asList returns.
        p.setPromotionOfferOuts(new ArrayList<>(Arrays.asList(offers)));
        return p;
    }

    private PromotionInfo.CouponItemOuts gift(int type, String value) {
        PromotionInfo.CouponItemOuts c = info.new CouponItemOuts();
        c.setType(type);
        // A type 0 coupon carries its value as a cash amount, any other type as a discount rate.
        // The unused field is set to zero.
        c.setOfferAmount(new BigDecimal(type == 0 ? value : "0"));
        c.setOfferDiscount(new BigDecimal(type == 0 ? "0" : value));
        return c;
    }

    private static CartItemBean item(int productId, String price, int quantity) {
        CartItemBean item = new CartItemBean();
        item.setProductId(productId);
        item.setPurchasePrice(new BigDecimal(price));
        item.setQuantity(quantity);
        return item;
    }

    @Test
    public void summariesNameEachOfferInOrder() {
        PromotionInfo.PromotionOfferOuts withCoupon = offer("100", "10", 0);
        withCoupon.setCouponOuts(Collections.singletonList(gift(0, "5")));
        // Texts follow the input order of promotions and offers and are joined by a Chinese comma.
        // bizType 2 with isShipping 1 adds 包邮 after its 9折 text, and a cash coupon gift adds
        // 送5元优惠券.
        assertEquals("满150元减20元，每满2件减5元，满300元享9折，包邮，满100元减10元，送5元优惠券", PromotionTextUtils.buildPromotionSummary(Arrays.asList(
                promotion(1, 0, null, offer("150", "20", 0)), promotion(0, 1, null, offer("2", "5", 0)),
                promotion(2, 0, null, offer("300", "9", 1)), promotion(1, 0, null, withCoupon))));
        // one offer's text: several cash coupons are summed; a discount coupon last gives no sum
        PromotionInfo.PromotionOfferOuts cash = offer("100", "10", 0);
        cash.setCouponOuts(Arrays.asList(gift(0, "5"), gift(0, "10")));
        // The two cash gifts are summed, 5 + 10 = 15; offer texts end with a trailing space.
        assertEquals("满100元减10元 送15元优惠券 ", PromotionTextUtils.buildOfferText(1, 0, cash));
        cash.setCouponOuts(Arrays.asList(gift(0, "5"), gift(1, "9.5")));
        assertEquals("满100元减10元 送优惠券 ", PromotionTextUtils.buildOfferText(1, 0, cash));
    }

    @Test
    public void aReachedPromotionSpreadsItsSavingOverTheGoodsByPrice() {
        List<CartItemBean> cart = Arrays.asList(item(1, "100", 1), item(2, "50", 1), item(3, "999", 1));
        PromotionInfo.PromotionOutBean once = promotion(1, 0, Collections.singletonList(3), offer("100", "10", 0), offer("150", "30", 0));
        PromotionTextUtils.applyPromotions(cart, Collections.singletonList(once));
        // the last offer reached wins; the goods share its 30 by price, 2/3 and 1/3 (shares rounded to cents)
        assertEquals(new BigDecimal("30"), once.getPromotionPrice());
        assertEquals("满150元减30元 ", once.getPromotionDetail());
        // compareTo ignores scale, whereas equals would tell "79.90" from "79.9". Covered goods
        // total 100 + 50 = 150, which reaches both thresholds. The asserted prices mean the ¥100
        // item bears 20.10 of the 30 and the ¥50 item 9.90, together the whole 30.
        assertEquals(0, new BigDecimal("79.90").compareTo(cart.get(0).getRealPrice()));
        assertEquals(0, new BigDecimal("40.10").compareTo(cart.get(1).getRealPrice()));
        // the goods it does not cover keep their price
        assertEquals(0, new BigDecimal("999").compareTo(cart.get(2).getRealPrice()));
    }

    @Test
    public void savingsFollowEachKindAndAnUnreachedOneSavesNothing() {
        List<CartItemBean> masks = Collections.singletonList(item(303, "25", 5));
        PromotionInfo.PromotionOutBean every = promotion(0, 1, Collections.emptyList(), offer("2", "5", 0));
        PromotionTextUtils.applyPromotions(masks, Collections.singletonList(every));
        // Counted in items: 5 masks hold 2 full pairs, and 2 × 5 gives 10.
        assertEquals(0, new BigDecimal("10").compareTo(every.getPromotionPrice()));

        List<CartItemBean> meter = Collections.singletonList(item(301, "200", 1));
        PromotionInfo.PromotionOutBean discount = promotion(2, 0, Collections.emptyList(), offer("100", "9", 0));
        PromotionTextUtils.applyPromotions(meter, Collections.singletonList(discount));
        // Offer amount 9 is read as 9折, so 200 × (1 − 0.9) gives 20.
        assertEquals(0, new BigDecimal("20").compareTo(discount.getPromotionPrice()));

        List<CartItemBean> strips = Collections.singletonList(item(302, "89.5", 1));
        PromotionInfo.PromotionOutBean unreached = promotion(1, 0, Collections.emptyList(), offer("150", "20", 0));
        PromotionTextUtils.applyPromotions(strips, Collections.singletonList(unreached));
        // 89.5 stays under the 150 threshold, so the saving is zero; signum checks this whatever
        // the scale.
        assertEquals(0, unreached.getPromotionPrice().signum());
        assertEquals(0, new BigDecimal("89.5").compareTo(strips.get(0).getRealPrice()));
    }

    @Test
    public void aCountPromotionIsSharedBySpendSoNoItemGoesBelowZero() {
        List<CartItemBean> cart = Arrays.asList(item(1, "1", 1), item(2, "100", 1));
        PromotionTextUtils.applyPromotions(cart, Collections.singletonList(
                promotion(1, 1, Collections.emptyList(), offer("2", "50", 0))));
        // 满2件减50元: the ¥1 item bears 1/101 of the 50
        assertEquals(new BigDecimal("0.50"), cart.get(0).getRealPrice());
        assertEquals(new BigDecimal("50.50"), cart.get(1).getRealPrice());
    }

    @Test
    public void anUnreachedPromotionKeepsAnotherOnesSavingOnTheSameItem() {
        List<CartItemBean> cart = Collections.singletonList(item(1, "200", 1));
        // 满100减10 is reached, 每满500减50 is not
        PromotionTextUtils.applyPromotions(cart, Arrays.asList(promotion(1, 0, Collections.emptyList(), offer("100", "10", 0)),
                promotion(0, 0, Collections.emptyList(), offer("500", "50", 0))));
        // 200 reaches 100, so 10 off gives 190.00. The 500 threshold is not reached, and applying
        // that promotion second leaves the first saving in place.
        assertEquals(new BigDecimal("190.00"), cart.get(0).getRealPrice());
    }

    @Test
    public void withNoPromotionsAnItemKeepsNoEarlierSaving() {
        List<CartItemBean> cart = Collections.singletonList(item(1, "200", 1));
        PromotionTextUtils.applyPromotions(cart, Collections.singletonList(promotion(1, 0, Collections.emptyList(), offer("100", "10", 0))));
        // the promotion has ended: the item is back at its full price
        PromotionTextUtils.applyPromotions(cart, Collections.emptyList());
        // An empty list resets the real price to the purchase price, at its own scale, and the
        // promotion id to an empty string.
        assertEquals(new BigDecimal("200"), cart.get(0).getRealPrice());
        assertEquals("", cart.get(0).getPromotionId());
    }

    @Test
    public void couponTextsSayTheThresholdAndTheCap() {
        PromotionInfo.PromotionCouponBean c = info.new PromotionCouponBean();
        c.setMinPoint(new BigDecimal("100"));
        c.setOfferAmount(new BigDecimal("10"));
        c.setMaxOfferAmount(new BigDecimal("10"));
        // Type defaults to 0, a cash coupon. A minimum point of zero is worded 无门槛 instead of 满…;
        // the discount type adds its cap as 最多减.
        assertEquals("满100减10", PromotionTextUtils.buildCouponText(c));
        c.setMinPoint(BigDecimal.ZERO);
        assertEquals("无门槛减10", PromotionTextUtils.buildCouponText(c));
        c.setType(1);
        c.setOfferDiscount(new BigDecimal("8.5"));
        c.setMaxOfferAmount(new BigDecimal("12.5"));
        assertEquals("无门槛享8.5折，最多减12.5元", PromotionTextUtils.buildCouponText(c));
    }
}
