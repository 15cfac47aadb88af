/*
 * Holds the detail of a health report: the doctor's advice with its pictures, the patient's
 * feedback with its pictures, the checked-item list, family members who can be called, and the
 * patient's two ids. Each picture field is one comma-separated string that must be split before
 * use.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * A health report; the picture fields are comma-separated lists.
 */
public class ReportDetailInfo {

    private String adviceDoctorPic;
    private String advise;
    /**
     * Stays null unless it is populated, so check for null before iterating.
     */
    private List<CheckDataBean> checkDataOuts;
    private String feedbackPic;
    private List<Member> members;
    /**
     * A separate id string from patientId; neither one is derived from the other here.
     */
    private String patientHxId;
    private String patientId;
    private String spFeedback;

    public String getAdviceDoctorPic() {
        return adviceDoctorPic;
    }

    public String getAdvise() {
        return advise;
    }

    public List<CheckDataBean> getCheckDataOuts() {
        return checkDataOuts;
    }

    public String getFeedbackPic() {
        return feedbackPic;
    }

    public List<Member> getMembers() {
        return members;
    }

    public String getPatientHxId() {
        return patientHxId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getSpFeedback() {
        return spFeedback;
    }

    /**
     * A family member of the patient who can be called.
     */
    public static class Member {

        private String name;
        private String relation;
        private String telephone;

        public String getName() {
            return name;
        }

        public String getRelation() {
            return relation;
        }

        public String getTelephone() {
            return telephone;
        }
    }
}
