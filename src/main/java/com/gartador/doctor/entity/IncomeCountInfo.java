/*
 * Carries a commission overview as a flat set of string fields with getters and setters and no
 * logic of its own. Every amount and count is held as a String exactly as supplied, including the
 * order and purchase counts. Callers that add or compare these values must parse them first and
 * handle any value that does not parse.
 */
package com.gartador.doctor.entity;

/**
 * Description : 佣金概览数据
 */
public class IncomeCountInfo {
    /**
     * 总的处方佣金
     */
    String totalIncome;
    /**
     * 销售额
     */
    String sellAmount;
    /**
     * 总计支出
     */
    String totalPay;
    /**
     * 订单数
     */
    String totalOrderNum;
    /**
     * 已结算返利
     */
    String cashBack;
    /**
     * 未结算返利
     */
    String notCashBack;
    /**
     * 实时返利
     */
    String instantCashback;
    /**
     * 定时结算返利
     */
    String regularSettlement;
    /**
     * 代购数
     */
    String purchasingNum;
    /**
     * 自购数
     */
    String selfPurchaseNum;

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    /**
     * The order count is a String, so arithmetic needs Integer.parseInt first. A null or
     * non-numeric value makes that call throw NumberFormatException.
     */
    public String getTotalOrderNum() {
        return totalOrderNum;
    }

    public void setTotalOrderNum(String totalOrderNum) {
        this.totalOrderNum = totalOrderNum;
    }

    public String getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(String sellAmount) {
        this.sellAmount = sellAmount;
    }

    /**
     * The settled rebate sits here and the unsettled rebate in notCashBack. Nothing in this class
     * checks that these, or the instant and scheduled figures, add up to any total.
     */
    public String getCashBack() {
        return cashBack;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public String getNotCashBack() {
        return notCashBack;
    }

    public void setNotCashBack(String notCashBack) {
        this.notCashBack = notCashBack;
    }

    public String getInstantCashback() {
        return instantCashback;
    }

    public void setInstantCashback(String instantCashback) {
        this.instantCashback = instantCashback;
    }

    public String getRegularSettlement() {
        return regularSettlement;
    }

    public void setRegularSettlement(String regularSettlement) {
        this.regularSettlement = regularSettlement;
    }

    public String getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(String totalPay) {
        this.totalPay = totalPay;
    }

    /**
     * The self-purchase and purchasing counts are separate strings. This class never sums them or
     * relates them to totalOrderNum.
     */
    public String getSelfPurchaseNum() {
        return selfPurchaseNum;
    }

    public void setSelfPurchaseNum(String selfPurchaseNum) {
        this.selfPurchaseNum = selfPurchaseNum;
    }

    public String getPurchasingNum() {
        return purchasingNum;
    }

    public void setPurchasingNum(String purchasingNum) {
        this.purchasingNum = purchasingNum;
    }
}
