/*
 * Holds the registration details of a doctor under audit, all as strings. These are identity and
 * contact texts, department and ranks, a portrait, and references to images of the ID card and the
 * practising, physician-title and country-doctor certificates. Only getters are shown.
 */
package com.gartador.doctor.entity;

/**
 * Registration details of a doctor under audit.
 */
public class RegisterInfo {

    private String countryDoctorCard;
    private String department;
    /**
     * The two sides of the ID card are kept in two fields, idCardFront and idCardOpposite.
     */
    private String idCardFront;
    private String idCardOpposite;
    private String identityCard;
    private String name;
    private String physicianTitleCard;
    private String portrait;
    private String practicingDoctorCard;
    private String ranks;
    /**
     * The field is spelled telphone, and getTelphone keeps that spelling.
     */
    private String telphone;

    public String getCountryDoctorCard() {
        return countryDoctorCard;
    }

    public String getDepartment() {
        return department;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public String getIdCardOpposite() {
        return idCardOpposite;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getName() {
        return name;
    }

    public String getPhysicianTitleCard() {
        return physicianTitleCard;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPracticingDoctorCard() {
        return practicingDoctorCard;
    }

    public String getRanks() {
        return ranks;
    }

    public String getTelphone() {
        return telphone;
    }
}
