package com.gartador.doctor.entity;

/**
 * An institution the doctor belongs to; doctorType 5 is its administrator.
 */
public class InstituteInfo {

    private int doctorType;
    private int instituteId;
    private String instituteName;

    public int getDoctorType() {
        return doctorType;
    }

    public int getInstituteId() {
        return instituteId;
    }

    public String getInstituteName() {
        return instituteName;
    }
}
