/*
 * Holds the QR code ticket issued for a signed member, together with the member's name and phone.
 * It is Serializable and is read only through getters.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * QR code ticket of a signed member.
 */
public class SignQrCodeBean implements Serializable {

    private String patientName;
    private String telphone;
    private String ticket;

    public String getPatientName() {
        return patientName;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getTicket() {
        return ticket;
    }
}
