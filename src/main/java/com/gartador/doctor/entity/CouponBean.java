/*
 * Represents one coupon parsed from JSON by parseBean. It holds integer ids, type and status
 * values, name, note and time-window strings, four double amounts, and two display fields.
 * displayStyle is read with an explicit fallback of 0, while expand is never read from JSON and
 * changes only through setExpand.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class CouponBean implements Serializable {
    private int couponId;
    private int type;
    private int useStatus;
    private int applicableProductType;
    private String name;
    private String note;
    /**
     * Both times are kept as raw strings; nothing here parses or compares them.
     */
    private String startTime;
    private String endTime;
    /**
     * These four doubles come from optDouble in parseBean, so they can hold NaN, as noted there.
     */
    private double minPoint;
    private double maxOfferAmount;
    private double offerAmount;
    private double offerDiscount;
    /**
     * Its default is 0 both here and as parseBean's explicit fallback, so fresh and parsed beans
     * start the same.
     */
    private int displayStyle = 0;
    /**
     * Not part of the JSON. It stays false until setExpand is called.
     */
    private boolean expand = false;

    /**
     * The integer and string reads fall back to 0 and to an empty string for missing keys. A null
     * jsonObject throws NullPointerException.
     */
    public static CouponBean parseBean(JSONObject jsonObject) {
        CouponBean couponBean = new CouponBean();
        couponBean.setCouponId(jsonObject.optInt("couponId"));
        couponBean.setType(jsonObject.optInt("type"));
        couponBean.setUseStatus(jsonObject.optInt("useStatus"));
        couponBean.setApplicableProductType(jsonObject.optInt("applicableProductType"));
        couponBean.setName(jsonObject.optString("name"));
        couponBean.setNote(jsonObject.optString("note"));
        couponBean.setStartTime(jsonObject.optString("startTime"));
        couponBean.setEndTime(jsonObject.optString("endTime"));
        couponBean.setDisplayStyle(jsonObject.optInt("displayStyle", 0));
        // optDouble without a fallback returns NaN for a missing or non-numeric key, not 0. A
        // coupon lacking minPoint therefore carries NaN, and every ordering comparison against it,
        // such as total >= minPoint, is false.
        couponBean.setMinPoint(jsonObject.optDouble("minPoint"));
        couponBean.setMaxOfferAmount(jsonObject.optDouble("maxOfferAmount"));
        couponBean.setOfferAmount(jsonObject.optDouble("offerAmount"));
        couponBean.setOfferDiscount(jsonObject.optDouble("offerDiscount"));
        return couponBean;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public int getApplicableProductType() {
        return applicableProductType;
    }

    public void setApplicableProductType(int applicableProductType) {
        this.applicableProductType = applicableProductType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getMinPoint() {
        return minPoint;
    }

    public void setMinPoint(double minPoint) {
        this.minPoint = minPoint;
    }

    public double getMaxOfferAmount() {
        return maxOfferAmount;
    }

    public void setMaxOfferAmount(double maxOfferAmount) {
        this.maxOfferAmount = maxOfferAmount;
    }

    public double getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(double offerAmount) {
        this.offerAmount = offerAmount;
    }

    public double getOfferDiscount() {
        return offerDiscount;
    }

    public void setOfferDiscount(double offerDiscount) {
        this.offerDiscount = offerDiscount;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }
}
