/*
 * Read-only record of a doctor awaiting audit (id, name, phone and a consent flag), exposed only
 * through getters.
 */
package com.gartador.doctor.entity;

/**
 * A doctor waiting for clinic audit.
 */
public class ClinicAuditInfo {

    private boolean consent;
    private String doctorId;
    private String name;
    private String phone;

    public boolean isConsent() {
        return consent;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
