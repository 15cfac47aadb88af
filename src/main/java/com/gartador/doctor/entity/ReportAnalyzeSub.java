/*
 * Represents one analysed report item, which parseBean builds from a JSON object, plus a checked
 * flag that marks the item as collapsed. It implements Serializable, so instances can go through
 * Java serialization.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One analysed item of a report; checked true means collapsed.
 */
public class ReportAnalyzeSub implements Serializable {

    /**
     * parseBean never sets this flag, so it starts false (expanded) and changes only through
     * setChecked.
     */
    private boolean checked;
    private String clinicalTob;
    private String data;
    private String itemMean;
    private String itemName;
    private String normalData;
    private String quotaJudge;
    private String status;
    private String unit;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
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

    public String getStatus() {
        return status;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Missing texts become "", so no field is null after parsing.
     */
    public static ReportAnalyzeSub parseBean(JSONObject object) {
        // object must be non-null, or the first optString call throws a NullPointerException.
        ReportAnalyzeSub sub = new ReportAnalyzeSub();
        // Each JSON key matches its field name. A renamed key leaves that field empty instead of
        // failing the parse.
        sub.clinicalTob = object.optString("clinicalTob");
        sub.data = object.optString("data");
        sub.itemMean = object.optString("itemMean");
        sub.itemName = object.optString("itemName");
        sub.normalData = object.optString("normalData");
        sub.quotaJudge = object.optString("quotaJudge");
        sub.status = object.optString("status");
        sub.unit = object.optString("unit");
        return sub;
    }
}
