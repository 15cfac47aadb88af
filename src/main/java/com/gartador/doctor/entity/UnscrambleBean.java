/*
 * Holds the interpretation of one measured value as strings: item name, data, normal range,
 * meaning, clinical notes and judgement. abnormal may be empty, so check it before parsing it as
 * an integer.
 */
package com.gartador.doctor.entity;

/**
 * Interpretation of a measured value; abnormal is empty or an integer string.
 */
public class UnscrambleBean {

    private String abnormal;
    /**
     * A separate field from abnormal; neither is derived from the other here.
     */
    private String abnormalNum;
    private String clinicalTob;
    private String data;
    private String itemMean;
    private String itemName;
    private String normalData;
    private String quotaJudge;

    public String getAbnormal() {
        return abnormal;
    }

    public String getAbnormalNum() {
        return abnormalNum;
    }

    public String getClinicalTob() {
        return clinicalTob;
    }

    public String getData() {
        return data;
    }

    public String getItemMean() {
        return itemMean;
    }

    public String getItemName() {
        return itemName;
    }

    public String getNormalData() {
        return normalData;
    }

    public String getQuotaJudge() {
        return quotaJudge;
    }
}
