/*
 * Read-only summary row of one pending signing: patient, services as one string, sign time and
 * family member count, 0 when unfilled; nothing here assigns the fields.
 */
package com.gartador.doctor.entity;

/**
 * A signing waiting for audit.
 */
public class PatientAuditInfo {

    private int familyMemberNum;
    private String patientId;
    private String patientName;
    private String serviceNames;
    private String signTime;

    public int getFamilyMemberNum() {
        return familyMemberNum;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getServiceNames() {
        return serviceNames;
    }

    public String getSignTime() {
        return signTime;
    }
}
