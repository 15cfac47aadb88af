/*
 * Models a signed service as a Serializable mutable bean with identifiers, end time, signing
 * doctor, an open flag, execution figures, a delete flag and a list of items. The nested
 * SignServiceItemInfo bean describes each item with its execution and target counts. Both classes
 * only store and return values, and no figure such as executeRatio is computed from the item list,
 * so the code that fills them must keep them consistent. ServiceTempletDetailInfo also uses the
 * nested type for its own item list.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.util.List;

public class SignServiceInfo implements Serializable {
    String serviceId;
    String signId;
    String endTime;
    String signDoctor;
    /**
     * Starts as false and is read through isOpen, which gives the bean property the name open.
     */
    boolean open;
    int executeNum;
    /**
     * executeNum and executeRatio are set separately; nothing here derives the ratio from the
     * count or the items, and the double accepts any value.
     */
    double executeRatio;
    /**
     * Stored by reference: getServiceItems returns the same list that was set, and it is null
     * until setServiceItems is called.
     */
    List<SignServiceItemInfo> serviceItems;
    String serviceName;
    String tagShortName;
    /**
     * A plain int that starts at 0; this class never reads it itself.
     */
    int delFlag;
    private String price;
    /**
     * costRatio is a String here, unlike the int costRatio in ServicePackageTempletInfo and
     * ServiceTempletDetailInfo, so values copied between these classes need converting.
     */
    private String costRatio;
    private String desc;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getTagShortName() {
        return tagShortName;
    }

    public void setTagShortName(String tagShortName) {
        this.tagShortName = tagShortName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSignDoctor() {
        return signDoctor;
    }

    public void setSignDoctor(String signDoctor) {
        this.signDoctor = signDoctor;
    }

    public int getExecuteNum() {
        return executeNum;
    }

    public void setExecuteNum(int executeNum) {
        this.executeNum = executeNum;
    }

    public double getExecuteRatio() {
        return executeRatio;
    }

    public void setExecuteRatio(double executeRatio) {
        this.executeRatio = executeRatio;
    }

    public List<SignServiceItemInfo> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(List<SignServiceItemInfo> serviceItems) {
        this.serviceItems = serviceItems;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    /**
     * Declared static, so items can be created without an enclosing SignServiceInfo, and it
     * implements Serializable so the item lists in both classes can be serialized.
     */
    public static class SignServiceItemInfo implements Serializable {

        String itemDesc;
        /**
         * itemType is text while serviceType and executeStatus are ints, and none of them is
         * checked against a fixed set of values here.
         */
        String itemType;
        int itemSort;
        int itemId;
        String itemName;
        /**
         * executeNum and targetNum are independent ints, and nothing stops executeNum from going
         * above targetNum or either from being negative.
         */
        int executeNum;
        int targetNum;
        int serviceType;
        int executeStatus;
        /**
         * The field and its accessors keep the spelling lastExcuteTime, so lookups by property
         * name must use it exactly.
         */
        String lastExcuteTime;

        public String getItemDesc() {
            return itemDesc;
        }

        public void setItemDesc(String itemDesc) {
            this.itemDesc = itemDesc;
        }

        public String getItemType() {
            return itemType;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public int getItemSort() {
            return itemSort;
        }

        public void setItemSort(int itemSort) {
            this.itemSort = itemSort;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public int getExecuteNum() {
            return executeNum;
        }

        public void setExecuteNum(int executeNum) {
            this.executeNum = executeNum;
        }

        public int getTargetNum() {
            return targetNum;
        }

        public void setTargetNum(int targetNum) {
            this.targetNum = targetNum;
        }

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public int getExecuteStatus() {
            return executeStatus;
        }

        public void setExecuteStatus(int executeStatus) {
            this.executeStatus = executeStatus;
        }

        public String getLastExcuteTime() {
            return lastExcuteTime;
        }

        public void setLastExcuteTime(String lastExcuteTime) {
            this.lastExcuteTime = lastExcuteTime;
        }
    }
}
