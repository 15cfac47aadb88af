/*
 * Page of patients with total counts, plus PatientBean, the row type for a multi-type adapter
 * list. A bean's identity is its patientId alone: getItemType, equals and hashCode all read it, so
 * beans with id 0 form the placeholder type and equal one another, and any two rows sharing an id
 * count as the same patient whatever else differs.
 */
package com.gartador.doctor.entity;

import aio.yftx.library.adapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of patients.
 */
public class PatientInfo {

    private List<PatientBean> list;
    /**
     * totalCount and totalPage are read as given; nothing here checks them against the size of
     * list, and both read 0 when unfilled.
     */
    private int totalCount;
    private int totalPage;

    public List<PatientBean> getList() {
        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * Serializable row entity; most fields are read-only, and the setters cover checked, hxId,
     * name, patientId and telphone. Implementing MultiItemEntity lets the adapter library ask each
     * row for its item type.
     */
    public static class PatientBean implements MultiItemEntity, Serializable {

        private int age;
        private String birthday;
        /**
         * Selection flag, false on a new bean; equals ignores it, so a checked and an unchecked
         * copy of one patient are equal.
         */
        private boolean checked;
        private String code;
        private String familyId;
        private String familyMessage;
        private String groupName;
        private String hasSign;
        private String headImgUrl;
        private String hisDrugAllergy;
        private String hxId;
        private String identityCard;
        private String initialLetter;
        private int isDoctor;
        private int isRegist;
        private List<String> labelArray;
        private String localAddr;
        private String medicareCard;
        private String name;
        /**
         * Drives getItemType, equals and hashCode; 0, the default of an unfilled bean, marks the
         * placeholder.
         */
        private int patientId;
        private String patientName;
        private String portrait;
        private String relation;
        private String remark;
        private String serviceNames;
        private String sexy;
        private String startTime;
        private String telphone;
        private String telphoneUrgent;

        public int getAge() {
            return age;
        }

        public String getBirthday() {
            return birthday;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getCode() {
            return code;
        }

        public String getFamilyId() {
            return familyId;
        }

        public String getFamilyMessage() {
            return familyMessage;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getHasSign() {
            return hasSign;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public String getHisDrugAllergy() {
            return hisDrugAllergy;
        }

        public String getHxId() {
            return hxId;
        }

        public void setHxId(String hxId) {
            this.hxId = hxId;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public String getInitialLetter() {
            return initialLetter;
        }

        public int getIsDoctor() {
            return isDoctor;
        }

        public int getIsRegist() {
            return isRegist;
        }

        public List<String> getLabelArray() {
            return labelArray;
        }

        public String getLocalAddr() {
            return localAddr;
        }

        public String getMedicareCard() {
            return medicareCard;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPatientId() {
            return patientId;
        }

        /**
         * Changing patientId changes hashCode and equality, so a bean must not get a new id while
         * held in a HashSet or as a HashMap key, or lookups stop finding it.
         */
        public void setPatientId(int patientId) {
            this.patientId = patientId;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getRelation() {
            return relation;
        }

        public String getRemark() {
            return remark;
        }

        public String getServiceNames() {
            return serviceNames;
        }

        public String getSexy() {
            return sexy;
        }

        public String getStartTime() {
            return startTime;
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

        /**
         * 0 for a bean without a patient (a list's header placeholder), 1 for a patient row.
         */
        @Override
        public int getItemType() {
            // Example: patientId 0 gives 0 and 42 gives 1; a negative id also gives 1, since only
            // exactly 0 counts.
            return patientId == 0 ? 0 : 1;
        }

        /**
         * Two beans are the same patient when their patient ids match.
         */
        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so equals(null) returns false; e.g. beans named
            // differently but both with patientId 7 are equal, which List.contains, indexOf and
            // remove rely on.
            return o instanceof PatientBean && ((PatientBean) o).patientId == patientId;
        }

        /**
         * Returns patientId itself, consistent with equals: equal ids give equal hashes, and every
         * placeholder with id 0 lands in the same bucket.
         */
        @Override
        public int hashCode() {
            return patientId;
        }
    }
}
