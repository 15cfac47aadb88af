/*
 * Write-only record of one measured value: four string setters and no getters, so its values are
 * read only by code that accesses the fields directly.
 */
package com.gartador.doctor.entity;

/**
 * One measured value; a list of them is sent as JSON.
 */
public class MeasureUploadBean {

    private String checkKindCode;
    private String checkMode;
    private String checkTypeCode;
    private String value;

    public void setCheckKindCode(String checkKindCode) {
        this.checkKindCode = checkKindCode;
    }

    public void setCheckMode(String checkMode) {
        this.checkMode = checkMode;
    }

    public void setCheckTypeCode(String checkTypeCode) {
        this.checkTypeCode = checkTypeCode;
    }

    /**
     * A String, so a numeric reading must be formatted before it is set.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
