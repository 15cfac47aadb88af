/*
 * Carries offer information: a rebate method code, a list of offer description strings, and two
 * lists of item/value pairs, one for offers and one for freight. Both pair lists use the
 * OffersBean shape. The class only stores these values and does no lookup or calculation.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * Description : 优惠信息
 */
public class OfferInfo {
    //     返利方式
    private int rebateMethod;
    // 优惠描述
    private List<String> offersDesc;

    public List<String> getOffersDesc() {
        return offersDesc;
    }

    public void setOffersDesc(List<String> offersDesc) {
        this.offersDesc = offersDesc;
    }

    public int getRebateMethod() {
        return rebateMethod;
    }

    public void setRebateMethod(int rebateMethod) {
        this.rebateMethod = rebateMethod;
    }

    /**
     * Both lists are null until set or supplied. Callers must tell a null list apart from an empty
     * one.
     */
    private List<OffersBean> offers;
    private List<OffersBean> freight;

    public List<OffersBean> getOffers() {
        return offers;
    }

    public void setOffers(List<OffersBean> offers) {
        this.offers = offers;
    }

    public List<OffersBean> getFreight() {
        return freight;
    }

    public void setFreight(List<OffersBean> freight) {
        this.freight = freight;
    }

    /**
     * Static nested, so an instance can be created without an enclosing OfferInfo.
     */
    public static class OffersBean {
        private String preferItem;
        private String preferItemVal;

        public String getPreferItem() {
            return preferItem;
        }

        public void setPreferItem(String preferItem) {
            this.preferItem = preferItem;
        }

        public String getPreferItemVal() {
            return preferItemVal;
        }

        public void setPreferItemVal(String preferItemVal) {
            this.preferItemVal = preferItemVal;
        }
    }
}
