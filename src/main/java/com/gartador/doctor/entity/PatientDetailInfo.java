/*
 * Mutable, Serializable collection of patient details for a signing, all strings; each field has a
 * getter and every one except serviceIds a setter, so a form can fill a bare instance step by
 * step.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * Patient details gathered for a service signing.
 */
public class PatientDetailInfo implements Serializable {

    private String identityCard;
    private String localAddr;
    private String memberName;
    private String name;
    /**
     * patientId is a String here, while PatientInfo.PatientBean stores it as an int, so moving
     * between them needs a conversion.
     */
    private String patientId;
    private String relation;
    /**
     * No setter, so a bean built through the setters keeps null here.
     */
    private String serviceIds;
    /**
     * tagIds holds all tag ids in one string; this class sets no separator or format.
     */
    private String tagIds;
    private String telphone;
    /**
     * telphoneUrgent is a second phone number beside telphone, stored as given.
     */
    private String telphoneUrgent;

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getLocalAddr() {
        return localAddr;
    }

    public void setLocalAddr(String localAddr) {
        this.localAddr = localAddr;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getServiceIds() {
        return serviceIds;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getTelphoneUrgent() {
        return telphoneUrgent;
    }

    public void setTelphoneUrgent(String telphoneUrgent) {
        this.telphoneUrgent = telphoneUrgent;
    }
}
