/*
 * Mutable, Serializable record of one clinic service package. It holds identifiers and a tag,
 * several description and display strings, a package type and term, two prices, status and sign
 * counts, a list of ServicesInfo.ServiceItem entries and three boolean flags. It has only
 * accessors, so every value comes from whoever sets it, and no rule ties the fields to one
 * another.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.util.List;

public class ClinicServiceInfo implements Serializable {

    String serviceId;
    String tagId;
    String tagName;
    String desc;
    String serviceDesc;
    String productDesc;
    String pageName;
    String shortName;
    String pageImgUrl;

    String pkgType;
    String termUnit;
    /**
     * The field and both accessors use the spelling serviveName. Renaming one of them without the
     * others breaks the pairing.
     */
    String serviveName;

    /**
     * Defaults to false until setCheckState is called.
     */
    boolean checkState;

    /**
     * Kept as an int, not a boolean, with getIsPatientSign and setIsPatientSign as its accessors,
     * so any value the int holds passes through unchanged.
     */
    int isPatientSign;

    /**
     * termNum and termUnit are stored separately as an int and a string, and nothing here combines
     * them.
     */
    int termNum;
    int status;
    int signNum;
    /**
     * price and pagePrice are independent floats. Neither is derived from the other, and both
     * default to 0f.
     */
    float price;
    float pagePrice;
    /**
     * Read through isRemove() and written through setRemove, and false by default.
     */
    boolean isRemove;

    /**
     * Null until setServiceItems is called. The setter keeps the caller's list reference.
     */
    List<ServicesInfo.ServiceItem> serviceItems;

    /**
     * Defaults to false. Read through isOpen() and written through setOpen.
     */
    boolean isOpen;

    public int getIsPatientSign() {
        return isPatientSign;
    }

    public void setIsPatientSign(int isPatientSign) {
        this.isPatientSign = isPatientSign;
    }

    public String getServiveName() {
        return serviveName;
    }

    public void setServiveName(String serviveName) {
        this.serviveName = serviveName;
    }

    public int getTermNum() {
        return termNum;
    }

    public void setTermNum(int termNum) {
        this.termNum = termNum;
    }

    public String getTermUnit() {
        return termUnit;
    }

    public void setTermUnit(String termUnit) {
        this.termUnit = termUnit;
    }

    public String getPkgType() {
        return pkgType;
    }

    public void setPkgType(String pkgType) {
        this.pkgType = pkgType;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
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

    public boolean isCheckState() {
        return checkState;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }


    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public float getPagePrice() {
        return pagePrice;
    }

    public void setPagePrice(float pagePrice) {
        this.pagePrice = pagePrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageImgUrl() {
        return pageImgUrl;
    }

    public void setPageImgUrl(String pageImgUrl) {
        this.pageImgUrl = pageImgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSignNum() {
        return signNum;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }


    public List<ServicesInfo.ServiceItem> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(List<ServicesInfo.ServiceItem> serviceItems) {
        this.serviceItems = serviceItems;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }
}
