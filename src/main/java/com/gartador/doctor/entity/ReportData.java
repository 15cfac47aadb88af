/*
 * Holds one report-centre health report. It carries patient identity fields, creation, recheck and
 * remind times, a remind flag, and the list of checked items. parseBean builds it from a JSON
 * object and turns each checkdatas entry into a ReportSubItem through ReportSubItem.parseBean.
 * Only patientId, remind and remindCheckDate have setters, so those are the only values that can
 * change after parsing.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A health report of the report centre; the times are in milliseconds.
 */
public class ReportData implements Serializable {

    private String age;
    private List<ReportSubItem> checkdatas;
    private long createTime;
    /**
     * This is a boxed Integer, but parseBean sets it from optInt, so it is non-null after parsing.
     * Only setPatientId can make it null.
     */
    private Integer patientId;
    private String patientName;
    private String portrait;
    private long recheckDate;
    /**
     * An int flag that pairs with remindCheckDate. Both have setters, so a reminder can be edited
     * after parsing.
     */
    private int remind;
    private long remindCheckDate;
    private String reportId;
    private String sexy;
    private String telephone;

    public String getAge() {
        return age;
    }

    public List<ReportSubItem> getCheckdatas() {
        return checkdatas;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public void setPatientId(Integer patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPortrait() {
        return portrait;
    }

    public long getRecheckDate() {
        return recheckDate;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public long getRemindCheckDate() {
        return remindCheckDate;
    }

    public void setRemindCheckDate(long remindCheckDate) {
        this.remindCheckDate = remindCheckDate;
    }

    public String getReportId() {
        return reportId;
    }

    public String getSexy() {
        return sexy;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * Missing texts become "", missing numbers 0 and a missing checkdatas array an empty list.
     */
    public static ReportData parseBean(JSONObject object) {
        // object must be non-null, or the first optString call throws a NullPointerException.
        ReportData bean = new ReportData();
        bean.age = object.optString("age");
        bean.createTime = object.optLong("createTime");
        bean.patientId = object.optInt("patientId");
        bean.patientName = object.optString("patientName");
        bean.portrait = object.optString("portrait");
        bean.recheckDate = object.optLong("recheckDate");
        bean.remind = object.optInt("remind");
        bean.remindCheckDate = object.optLong("remindCheckDate");
        bean.reportId = object.optString("reportId");
        bean.sexy = object.optString("sexy");
        bean.telephone = object.optString("telephone");
        // The list is created before the array is read, so checkdatas is never null after
        // parseBean, even when the key is absent.
        bean.checkdatas = new ArrayList<>();
        JSONArray array = object.optJSONArray("checkdatas");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and that null is
                // passed as is to ReportSubItem.parseBean.
                bean.checkdatas.add(ReportSubItem.parseBean(array.optJSONObject(i)));
            }
        }
        return bean;
    }
}
