/*
 * Carries the full detail of one service template as a Serializable mutable bean: identity,
 * pricing and sales fields, device fields, term, status, image fields and a list of
 * SignServiceInfo.SignServiceItemInfo items taken from the signed-service model. Each member is a
 * plain getter and setter pair that stores or returns the value unchanged, and isDevice is the
 * only field given a starting value. The item type is itself Serializable, so serializing an
 * instance also writes its items, provided the list object held in serviceItems is serializable.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.util.List;

public class ServiceTempletDetailInfo implements Serializable {
    /**
     * The first four fields have no access modifier, so code in the same package can change them
     * without the setters, whereas the rest are private.
     */
    String serviceId;
    String name;
    String endTime;
    /**
     * Holds the list passed to setServiceItems by reference; getServiceItems returns that same
     * list, so edits made through it change this object, and it is null until set.
     */
    List<SignServiceInfo.SignServiceItemInfo> serviceItems;
    /**
     * Price, salesPrice and devicePrice are strings, so any numeric comparison or sum must parse
     * them first, while costRatio here is an int.
     */
    private String price;
    private String salesPrice;
    private int salesWay;
    private int costRatio;
    private String costRatioDesc;
    private String desc;
    private String deviceName;
    private String deviceCode;
    /**
     * Starts as "0" rather than null, so getIsDevice returns "0" on a new instance until
     * setIsDevice changes it, including to null.
     */
    private String isDevice = "0";
    private String isLease;
    private String imageUrl;
    private String serviceTerm;
    private String status;
    private String serviceTermUnit;
    private String tagName;
    private String deviceImgUrl;
    /**
     * buyNum and sellNum start at 0, so an unset count looks the same as a real zero.
     */
    private int buyNum;
    private int sellNum;
    private String devicePrice;
    private String imgDesc;
    private String deviceSpecId;

    public String getDeviceSpecId() {
        return deviceSpecId;
    }

    public void setDeviceSpecId(String deviceSpecId) {
        this.deviceSpecId = deviceSpecId;
    }

    public String getDevicePrice() {
        return devicePrice;
    }

    public void setDevicePrice(String devicePrice) {
        this.devicePrice = devicePrice;
    }

    public String getImgDesc() {
        return imgDesc;
    }

    public void setImgDesc(String imgDesc) {
        this.imgDesc = imgDesc;
    }

    public int getSalesWay() {
        return salesWay;
    }

    public void setSalesWay(int salesWay) {
        this.salesWay = salesWay;
    }

    public String getCostRatioDesc() {
        return costRatioDesc;
    }

    public void setCostRatioDesc(String costRatioDesc) {
        this.costRatioDesc = costRatioDesc;
    }

    public int getSellNum() {
        return sellNum;
    }

    public void setSellNum(int sellNum) {
        this.sellNum = sellNum;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    /**
     * The term and its unit are separate strings with their own setters, and nothing here combines
     * or checks them.
     */
    public String getServiceTerm() {
        return serviceTerm;
    }

    public String getServiceTermUnit() {
        return serviceTermUnit;
    }

    public void setServiceTermUnit(String serviceTermUnit) {
        this.serviceTermUnit = serviceTermUnit;
    }

    public void setServiceTerm(String serviceTerm) {
        this.serviceTerm = serviceTerm;
    }

    public String getDeviceImgUrl() {
        return deviceImgUrl;
    }

    public void setDeviceImgUrl(String deviceImgUrl) {
        this.deviceImgUrl = deviceImgUrl;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<SignServiceInfo.SignServiceItemInfo> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(List<SignServiceInfo.SignServiceItemInfo> serviceItems) {
        this.serviceItems = serviceItems;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCostRatio() {
        return costRatio;
    }

    public void setCostRatio(int costRatio) {
        this.costRatio = costRatio;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The accessor is getIsDevice rather than isIsDevice because the field is a String, not a
     * boolean.
     */
    public String getIsDevice() {
        return isDevice;
    }

    public void setIsDevice(String isDevice) {
        this.isDevice = isDevice;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIsLease() {
        return isLease;
    }

    public void setIsLease(String isLease) {
        this.isLease = isLease;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSalesPrice() {
        return salesPrice;
    }

    public void setSalesPrice(String salesPrice) {
        this.salesPrice = salesPrice;
    }
}
