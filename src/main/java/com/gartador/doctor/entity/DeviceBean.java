/*
 * Read-only holder for one device binding; no member assigns the six fields, so a bare new
 * instance returns null from every getter.
 */
package com.gartador.doctor.entity;

/**
 * A measuring device bound by the doctor.
 */
public class DeviceBean {

    private String desc;
    private String deviceCode;
    private String deviceId;
    private String deviceName;
    /**
     * Kept as a String, while FamilyMember and PatientInfo.PatientBean hold patientId as an int.
     */
    private String patientId;
    private String userName;

    public String getDesc() {
        return desc;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getUserName() {
        return userName;
    }
}
