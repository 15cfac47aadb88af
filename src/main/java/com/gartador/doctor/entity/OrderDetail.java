/*
 * Read-only detail of one mall order: amounts, times, delivery data, receiver and products; no
 * member assigns a field, so a bare instance returns null strings and 0 numbers.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * Details of one mall order; currentTime is the server time in ms, 0 when not sent.
 */
public class OrderDetail {

    /**
     * Money values such as couponAmount, freightAmount, promotionAmount and totalAmount are text;
     * nothing here parses them, so sums need an explicit conversion.
     */
    private String couponAmount;
    /**
     * Every time except currentTime is a String whose format this class does not fix, so comparing
     * one with currentTime first needs parsing into milliseconds.
     */
    private String createTime;
    private long currentTime;
    private String deliveryCompany;
    private String deliverySn;
    private String deliveryTime;
    /**
     * deliveryType, payType, orderType and status are raw int codes with no meaning fixed here;
     * each reads 0 when unfilled.
     */
    private int deliveryType;
    private String freightAmount;
    /**
     * Same Product element type as the list in MyOrder.Order; null when unfilled.
     */
    private List<Product> mallOrderProductDtos;
    private String modifyTime;
    private String note;
    private int orderId;
    private String orderSn;
    private int orderType;
    private String paymentTime;
    private int payType;
    private String promotionAmount;
    /**
     * The receiver fields cover province, city and detail address but no district, unlike
     * MallAddressInfo and OrderDetailInfo.
     */
    private String receiverCity;
    private String receiverDetailAddress;
    private String receiverName;
    private String receiverPhone;
    private String receiverProvince;
    private String receiveTime;
    private int status;
    private String totalAmount;

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getDeliveryCompany() {
        return deliveryCompany;
    }

    public String getDeliverySn() {
        return deliverySn;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getFreightAmount() {
        return freightAmount;
    }

    public List<Product> getMallOrderProductDtos() {
        return mallOrderProductDtos;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getNote() {
        return note;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public int getPayType() {
        return payType;
    }

    public String getPromotionAmount() {
        return promotionAmount;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public String getReceiverDetailAddress() {
        return receiverDetailAddress;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverProvince() {
        return receiverProvince;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
