/*
 * Mutable holder for one patient's advice detail: feedback text and picture, the advice text and
 * doctor picture, a report name and a list of CheckDataBean results. No parsing or checks happen
 * here, so every value is whatever a caller or mapper set.
 */
package com.gartador.doctor.entity;

import java.util.List;

public class AdviceDetailBean {
    /**
     * Defaults to 0 until setPatientId is called.
     */
    int patientId;
    String spFeedback;
    String feedbackPic;
    String advise;
    String adviceDoctorPic;
    String reportName;
    /**
     * Stays null until setCheckDataOuts is called. The setter stores the caller's list reference,
     * and the getter returns that same reference.
     */
    List<CheckDataBean> checkDataOuts;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public List<CheckDataBean> getCheckDataOuts() {
        return checkDataOuts;
    }

    public void setCheckDataOuts(List<CheckDataBean> checkDataOuts) {
        this.checkDataOuts = checkDataOuts;
    }

    public String getSpFeedback() {
        return spFeedback;
    }

    public void setSpFeedback(String spFeedback) {
        this.spFeedback = spFeedback;
    }

    public String getFeedbackPic() {
        return feedbackPic;
    }

    public void setFeedbackPic(String feedbackPic) {
        this.feedbackPic = feedbackPic;
    }

    public String getAdvise() {
        return advise;
    }

    public void setAdvise(String advise) {
        this.advise = advise;
    }

    public String getAdviceDoctorPic() {
        return adviceDoctorPic;
    }

    public void setAdviceDoctorPic(String adviceDoctorPic) {
        this.adviceDoctorPic = adviceDoctorPic;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }
}
