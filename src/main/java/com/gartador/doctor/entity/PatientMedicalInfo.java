package com.gartador.doctor.entity;

/**
 * A measure item a patient has data for.
 */
public class PatientMedicalInfo {

    private String itemKey;
    private String itemName;

    public String getItemKey() {
        return itemKey;
    }

    public String getItemName() {
        return itemName;
    }
}
