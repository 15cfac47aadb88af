/*
 * Read-only view of one relative of a patient, with age and sexy kept as strings and patientId as
 * an int; nothing here assigns the fields, so a bare instance returns null, or 0 for patientId.
 */
package com.gartador.doctor.entity;

/**
 * A family member of a patient.
 */
public class FamilyMember {

    private String age;
    private String name;
    private int patientId;
    private String portrait;
    private String relation;
    private String sexy;

    public String getAge() {
        return age;
    }

    public String getName() {
        return name;
    }

    public int getPatientId() {
        return patientId;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getRelation() {
        return relation;
    }

    public String getSexy() {
        return sexy;
    }
}
