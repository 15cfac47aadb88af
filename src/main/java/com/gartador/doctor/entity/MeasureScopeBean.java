/*
 * Read-only normal range for one check item, identified by the kind and type codes that
 * MeasureUploadBean also carries.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * Normal range of one measure item.
 */
public class MeasureScopeBean implements Serializable {

    private String checkKindCode;
    private String checkTypeCode;
    /**
     * Float bounds that both read 0.0 on a bare instance, which gives a range of zero width.
     */
    private float maxValue;
    private float minValue;
    private String unit;

    public String getCheckKindCode() {
        return checkKindCode;
    }

    public String getCheckTypeCode() {
        return checkTypeCode;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public String getUnit() {
        return unit;
    }
}
