/*
 * Read-only grouping of one family member's identity, phone and relation with the clinic services
 * chosen for them; no member assigns any field.
 */
package com.gartador.doctor.entity;

import java.util.ArrayList;

/**
 * A family member with the services they are signing for.
 */
public class FamilySignServiceBean {

    /**
     * ClinicServiceInfo comes from this same package; the getter returns this list itself, null on
     * a bare instance, so a caller's edits change the bean.
     */
    private ArrayList<ClinicServiceInfo> familyServicePages;
    private String identityCard;
    private String patientId;
    private String patientName;
    private String relation;
    private String telphone;

    public ArrayList<ClinicServiceInfo> getFamilyServicePages() {
        return familyServicePages;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getRelation() {
        return relation;
    }

    public String getTelphone() {
        return telphone;
    }
}
