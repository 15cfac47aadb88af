/*
 * Editable shipping address: every field except isDefault has a setter, so a form can fill a bare
 * instance and pass it on, Serializable included.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * A shipping address; isDefault "0" is the default one, addressId 0 a new one.
 */
public class MallAddressInfo implements Serializable {

    private String address;
    /**
     * An int, so an instance built through new and the setters reads 0 here until setAddressId
     * runs, and therefore counts as a new address.
     */
    private int addressId;
    /**
     * No setter, so an address assembled through the setters keeps null here;
     * "0".equals(getIsDefault()) tests it without a NullPointerException, where
     * getIsDefault().equals("0") would throw.
     */
    private String isDefault;
    private String receiverCity;
    private String receiverDistrict;
    private String receiverName;
    private String receiverPhone;
    private String receiverProvince;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getIsDefault() {
        return isDefault;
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

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverProvince() {
        return receiverProvince;
    }

    public void setReceiverProvince(String receiverProvince) {
        this.receiverProvince = receiverProvince;
    }
}
