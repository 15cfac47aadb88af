/*
 * Reports the doctor's purchase task progress: task counts and margin as strings, an end date, and
 * the purchased products as SpendProductBean rows. Because the counts are strings, comparing or
 * adding them needs parsing first. Only getters are shown.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * Purchase task progress of the doctor.
 */
public class SpendInfo {

    private String endDate;
    private String lastTaskNum;
    private String margin;
    private String overTaskNum;
    private List<SpendProductBean> productOuts;
    private String taskNum;

    public String getEndDate() {
        return endDate;
    }

    public String getLastTaskNum() {
        return lastTaskNum;
    }

    public String getMargin() {
        return margin;
    }

    public String getOverTaskNum() {
        return overTaskNum;
    }

    public List<SpendProductBean> getProductOuts() {
        return productOuts;
    }

    public String getTaskNum() {
        return taskNum;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing SpendInfo.
     */
    public class SpendProductBean {

        private String number;
        private String payDate;
        private String productName;
        /**
         * A string like the other amounts here.
         */
        private String totalPrice;

        public String getNumber() {
            return number;
        }

        public String getPayDate() {
            return payDate;
        }

        public String getProductName() {
            return productName;
        }

        public String getTotalPrice() {
            return totalPrice;
        }
    }
}
