/*
 * Holds one report check kind with its code, name and count of abnormal results, built from JSON
 * by parseBean.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ReportSubItem implements Serializable {

    private int abnormalNum;
    private String checkKindCode;
    private String checkKindName;

    /**
     * Uses optInt and optString, so missing keys give defaults instead of exceptions. An
     * abnormalNum that is neither a number nor a numeric string gives 0. A null object throws
     * NullPointerException on the first opt call.
     */
    public static ReportSubItem parseBean(JSONObject object) {
        ReportSubItem item = new ReportSubItem();
        item.setAbnormalNum(object.optInt("abnormalNum"));
        item.setCheckKindCode(object.optString("checkKindCode"));
        item.setCheckKindName(object.optString("checkKindName"));
        return item;
    }

    public int getAbnormalNum() {
        return abnormalNum;
    }

    public void setAbnormalNum(int abnormalNum) {
        this.abnormalNum = abnormalNum;
    }

    public String getCheckKindCode() {
        return checkKindCode;
    }

    public void setCheckKindCode(String checkKindCode) {
        this.checkKindCode = checkKindCode;
    }

    public String getCheckKindName() {
        return checkKindName;
    }

    public void setCheckKindName(String checkKindName) {
        this.checkKindName = checkKindName;
    }
}
