/*
 * Read-only, Serializable record of a doctor's profile, institute, counters and contact fields;
 * memberId is the single field with a setter. No serialVersionUID is declared, so Java derives one
 * from the class shape, and adding, removing or retyping a field makes copies serialized earlier
 * fail to read.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * A doctor of the clinic; sex is 1 male, 0 female.
 */
public class DoctorInfo implements Serializable {

    private int age;
    private String desc;
    private String doctorCode;
    private int doctorType;
    private int followCount;
    private String instituteId;
    private String instituteName;
    private String memberId;
    private String name;
    private String portrait;
    private String qcodeInfo;
    private String ranks;
    /**
     * Raw int with no range check: an unfilled bean reads 0, which the class comment maps to
     * female, and values other than 0 and 1 pass through getSex unchanged.
     */
    private int sex;
    private String shareDoctor;
    private String skilled;
    private String telphone;

    public int getAge() {
        return age;
    }

    public String getDesc() {
        return desc;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public int getDoctorType() {
        return doctorType;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public String getMemberId() {
        return memberId;
    }

    /**
     * The only mutator, so memberId is the one value a caller can replace after the object is
     * filled.
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getQcodeInfo() {
        return qcodeInfo;
    }

    public String getRanks() {
        return ranks;
    }

    public int getSex() {
        return sex;
    }

    public String getShareDoctor() {
        return shareDoctor;
    }

    public String getSkilled() {
        return skilled;
    }

    public String getTelphone() {
        return telphone;
    }
}
