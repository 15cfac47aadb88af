/*
 * Plain mutable record of one person, with a getter and setter for every field.
 * ConfirmServiceActivity uses it as a group entry and passes it between screens as a Serializable
 * extra.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * A family member being signed up; the list is sent as JSON to familySign.
 */
public class ClinicPersonInfo implements Serializable {

    private String identityCard;
    private String localAddr;
    private String patientId;
    private String patientName;
    /**
     * Set only for members loaded from the server in ConfirmServiceActivity; the resident built
     * from detail has no relation.
     */
    private String relation;
    /**
     * A single String, not a list; ConfirmServiceActivity never sets it, so it stays null for the
     * entries built there.
     */
    private String serviceIds;
    private String tagIds;
    private String telphone;
    /**
     * Copied from the resident's detail in sign-up mode, but not set for members loaded for
     * cancellation.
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

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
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

    public void setServiceIds(String serviceIds) {
        this.serviceIds = serviceIds;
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
