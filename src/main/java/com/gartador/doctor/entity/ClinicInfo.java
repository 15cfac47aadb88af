/*
 * Read-only clinic profile with getters only; being Serializable, it can be put in an Intent or
 * Bundle.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * Clinic details; tag ids and names are parallel comma-separated lists.
 */
public class ClinicInfo implements Serializable {

    private String about;
    private String addr;
    private String code;
    /**
     * Entry i of this list belongs with entry i of institutionTagName; nothing here splits either
     * string or checks that the counts match.
     */
    private String institutionTagId;
    private String institutionTagName;
    private String name;
    private String phone;
    private String portrait;
    private String qrCodeUrl;

    public String getAbout() {
        return about;
    }

    public String getAddr() {
        return addr;
    }

    public String getCode() {
        return code;
    }

    public String getInstitutionTagId() {
        return institutionTagId;
    }

    public String getInstitutionTagName() {
        return institutionTagName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
