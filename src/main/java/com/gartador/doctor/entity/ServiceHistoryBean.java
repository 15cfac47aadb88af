/*
 * Carries one service-history record as a mutable bean with no logic: text fields, an int item
 * type and a list of CheckDataBean entries, each with a getter and setter that store or return the
 * value unchanged, so a read gives back exactly what was last set or the Java default.
 */
package com.gartador.doctor.entity;

import java.util.List;

public class ServiceHistoryBean {

    /**
     * These fields have no access modifier, so code in the same package can read and write them
     * directly without going through the setters.
     */
    String serviceName;
    String serviceTime;
    String serviceItemName;
    /**
     * The item type is an int that reads 0 when never set, and no range is enforced.
     */
    int serviceItemType;
    String spFeedback;
    String advise;
    String doctorName;
    String adviceDoctorPic;
    /**
     * Stored by reference: getCheckDataOuts hands back the same list that was set, so changes made
     * through it show in this bean, and it stays null until setCheckDataOuts is called.
     */
    List<CheckDataBean> checkDataOuts;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getServiceItemName() {
        return serviceItemName;
    }

    public void setServiceItemName(String serviceItemName) {
        this.serviceItemName = serviceItemName;
    }

    public int getServiceItemType() {
        return serviceItemType;
    }

    public void setServiceItemType(int serviceItemType) {
        this.serviceItemType = serviceItemType;
    }

    public String getSpFeedback() {
        return spFeedback;
    }

    public void setSpFeedback(String spFeedback) {
        this.spFeedback = spFeedback;
    }

    public String getAdvise() {
        return advise;
    }

    public void setAdvise(String advise) {
        this.advise = advise;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getAdviceDoctorPic() {
        return adviceDoctorPic;
    }

    public void setAdviceDoctorPic(String adviceDoctorPic) {
        this.adviceDoctorPic = adviceDoctorPic;
    }

    public List<CheckDataBean> getCheckDataOuts() {
        return checkDataOuts;
    }

    public void setCheckDataOuts(List<CheckDataBean> checkDataOuts) {
        this.checkDataOuts = checkDataOuts;
    }

}
