/*
 * Holds a page of service statistics rows. Each row gives a patient's name, portrait, service
 * names, signing time and labels. Only getters are shown.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * A page of service statistics.
 */
public class ServiceStatisticsInfo {

    private List<ServiceStatisticsBean> list;

    public List<ServiceStatisticsBean> getList() {
        return list;
    }

    public static class ServiceStatisticsBean {

        /**
         * A plain array, not a List. getLabelArray returns this same array, so changes made to it
         * show in the bean.
         */
        private String[] labelArray;
        private String name;
        private String portrait;
        private String serviceNames;
        private String signTime;

        public String[] getLabelArray() {
            return labelArray;
        }

        public String getName() {
            return name;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getServiceNames() {
            return serviceNames;
        }

        public String getSignTime() {
            return signTime;
        }
    }
}
