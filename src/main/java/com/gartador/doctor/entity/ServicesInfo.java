/*
 * Holds a patient's service packages. Each ServiceBean has a name, an image, a price, an end time
 * and an item list, plus a UI expand flag that list code flips through setAnState. ServiceItem is
 * Serializable, while ServiceBean and ServicesInfo are not.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A patient's service packages.
 */
public class ServicesInfo {

    private List<ServiceBean> servicePages;

    public List<ServiceBean> getServicePages() {
        return servicePages;
    }

    /**
     * anState tells whether the item list is expanded.
     */
    public static class ServiceBean {

        /**
         * Starts false (not expanded). The package data never sets it; only setAnState changes it.
         */
        private boolean anState;
        private String imgUrl;
        /**
         * The price is a string, so it must be parsed before any arithmetic.
         */
        private String price;
        private String serviceEndTime;
        private List<ServiceItem> serviceItems;
        private String serviceName;

        public boolean isAnState() {
            return anState;
        }

        public void setAnState(boolean anState) {
            this.anState = anState;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getPrice() {
            return price;
        }

        public String getServiceEndTime() {
            return serviceEndTime;
        }

        public List<ServiceItem> getServiceItems() {
            return serviceItems;
        }

        public String getServiceName() {
            return serviceName;
        }
    }

    /**
     * Serializable on its own, unlike ServiceBean and ServicesInfo.
     */
    public static class ServiceItem implements Serializable {

        private String itemName;

        public String getItemName() {
            return itemName;
        }
    }
}
