/*
 * Holds the user data tied to a QR code: patient id and name, a registration value, the QR code
 * URL, a prescription code and tag names. Being Serializable, it can be written whole with Java
 * serialization, since all its fields are strings or ints.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * Description : 二维码对应的用户数据
 */

public class PatientCodeInfo implements Serializable {
    String patientId;
    String patientName;
    /**
     * An int returned unchanged by getIsRegist. No check here limits its range.
     */
    int isRegist;
    String qrcodeUrl;
    //处方编号
    String code;
    //标签
    String tagNames;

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

    public int getIsRegist() {
        return isRegist;
    }

    public void setIsRegist(int isRegist) {
        this.isRegist = isRegist;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * All tag names come as one String. Any splitting into separate tags is left to the caller.
     */
    public String getTagNames() {
        return tagNames;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }
}
