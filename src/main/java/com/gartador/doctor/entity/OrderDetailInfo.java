/*
 * Mutable, Serializable shipping address of an order under edit; most fields have getter and
 * setter, but orderId is read-only and receiverAddress write-only.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * Shipping address of an order being edited.
 */
public class OrderDetailInfo implements Serializable {

    private String addressDetails;
    /**
     * No setter, so a bean built with new and the setters keeps null here; only a filled bean
     * carries the order id.
     */
    private String orderId;
    private String receiverAddress;
    private String receiverCity;
    private String receiverDistrict;
    /**
     * The phone is named receiverMobile here, unlike receiverPhone in MallAddressInfo and
     * OrderDetail.
     */
    private String receiverMobile;
    private String receiverName;
    private String receiverProvince;

    public String getAddressDetails() {
        return addressDetails;
    }

    public void setAddressDetails(String addressDetails) {
        this.addressDetails = addressDetails;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * The only way to reach receiverAddress: with no getter, the value is read only by code that
     * accesses the field directly, and it is kept apart from addressDetails.
     */
    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public void setReceiverCity(String receiverCity) {
        this.receiverCity = receiverCity;
    }

    public String getReceiverDistrict() {
        return receiverDistrict;
    }

    public void setReceiverDistrict(String receiverDistrict) {
        this.receiverDistrict = receiverDistrict;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverProvince() {
        return receiverProvince;
    }

    public void setReceiverProvince(String receiverProvince) {
        this.receiverProvince = receiverProvince;
    }
}
