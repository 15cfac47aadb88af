/*
 * Collects, on the app side, the contents of a signing protocol: the doctor's name and phone, the
 * institution, the signing person and the list of signed members. Only setters exist, and no shown
 * method reads a field back, so the class is write-only from Java code.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * Contents of a signing protocol, filled in by the app.
 */
public class SignProtocolInfo {

    private String doctorName;
    /**
     * The field is spelled doctortelphone, and its setter keeps that spelling.
     */
    private String doctortelphone;
    private String institution;
    private List<SignMemberBean> signList;
    private String signPersonName;
    private String signPersonPhone;

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctortelphone(String doctortelphone) {
        this.doctortelphone = doctortelphone;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show here.
     */
    public void setSignList(List<SignMemberBean> signList) {
        this.signList = signList;
    }

    public void setSignPersonName(String signPersonName) {
        this.signPersonName = signPersonName;
    }

    public void setSignPersonPhone(String signPersonPhone) {
        this.signPersonPhone = signPersonPhone;
    }

    /**
     * A non-static inner class, so each member must be created through an existing
     * SignProtocolInfo, written as outer.new SignMemberBean().
     */
    public class SignMemberBean {

        private String familyName;
        /**
         * Set only through setIdcard; nothing here checks its format.
         */
        private String idcard;
        private String relation;
        private String serviceNames;
        private String signServiceInfo;

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public void setServiceNames(String serviceNames) {
            this.serviceNames = serviceNames;
        }

        public void setSignServiceInfo(String signServiceInfo) {
            this.signServiceInfo = signServiceInfo;
        }
    }
}
