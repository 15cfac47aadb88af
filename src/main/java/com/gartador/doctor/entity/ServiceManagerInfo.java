/*
 * Holds a page of patients under service management. Each ServiceManagerBean row implements
 * MultiItemEntity, so a multi-type list adapter can choose a layout per row. The row type depends
 * only on whether patientId is present. ServiceManagerBean is a non-static inner class, so each
 * row is tied to an enclosing ServiceManagerInfo.
 */
package com.gartador.doctor.entity;

import aio.yftx.library.adapter.entity.MultiItemEntity;

import java.util.List;

/**
 * A page of patients under service management.
 */
public class ServiceManagerInfo {

    private List<ServiceManagerBean> list;

    public List<ServiceManagerBean> getList() {
        return list;
    }

    /**
     * Non-static, so creating a row needs an outer instance, written as outer.new
     * ServiceManagerBean().
     */
    public class ServiceManagerBean implements MultiItemEntity {

        private int completion;
        private int hasSign;
        private String hxId;
        private int isRegist;
        /**
         * A List of strings here, whereas the statistics rows hold their labels in a plain array.
         */
        private List<String> labelArray;
        private String name;
        private String patientId;
        private String portrait;
        private String serviceNames;
        private int serviceNum;
        private String serviceTime;

        public int getCompletion() {
            return completion;
        }

        public int getHasSign() {
            return hasSign;
        }

        public String getHxId() {
            return hxId;
        }

        public int getIsRegist() {
            return isRegist;
        }

        public List<String> getLabelArray() {
            return labelArray;
        }

        public String getName() {
            return name;
        }

        public String getPatientId() {
            return patientId;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getServiceNames() {
            return serviceNames;
        }

        public int getServiceNum() {
            return serviceNum;
        }

        public String getServiceTime() {
            return serviceTime;
        }

        /**
         * 0 for the empty placeholder (no patient), 1 for a patient row.
         */
        @Override
        public int getItemType() {
            // For example, a row with patientId "12" yields 1 (patient layout), and a row with no
            // patientId yields 0 (placeholder layout). No other field affects the result.
            return patientId == null ? 0 : 1;
        }
    }
}
