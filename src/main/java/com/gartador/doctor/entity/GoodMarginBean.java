/*
 * Holds one margin entry as four strings, including the amount, so any arithmetic on it needs the
 * caller to parse the text first.
 */
package com.gartador.doctor.entity;

public class GoodMarginBean {
    String marginId;
    String marginName;
    /**
     * A String, not a number, and null until setMarginAmount is called.
     */
    String marginAmount;
    String marginDetail;

    public String getMarginId() {
        return marginId;
    }

    public void setMarginId(String marginId) {
        this.marginId = marginId;
    }

    public String getMarginName() {
        return marginName;
    }

    public void setMarginName(String marginName) {
        this.marginName = marginName;
    }

    public String getMarginAmount() {
        return marginAmount;
    }

    public void setMarginAmount(String marginAmount) {
        this.marginAmount = marginAmount;
    }

    public String getMarginDetail() {
        return marginDetail;
    }

    public void setMarginDetail(String marginDetail) {
        this.marginDetail = marginDetail;
    }
}
