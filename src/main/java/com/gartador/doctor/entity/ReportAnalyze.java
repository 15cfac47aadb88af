/*
 * Builds a report analysis item from a JSON object. The name and type come from keys of the same
 * name, and each element of the data array becomes a ReportAnalyzeSub whose checked state is set
 * here. A sub-item starts checked only when its status is "0" and isSingleAble is false for the
 * report type; every other sub-item starts unchecked. The time field is never read from JSON and
 * stays null until setTime.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportAnalyze implements Serializable {

    private String name;
    private String type;
    private String time;
    private List<ReportAnalyzeSub> data;

    public static ReportAnalyze parseBean(JSONObject object) {
        ReportAnalyze bean = new ReportAnalyze();
        // optString and optJSONArray return defaults instead of throwing when a key is missing.
        String type = object.optString("type");
        bean.setName(object.optString("name"));
        bean.setType(type);
        // optJSONArray gives null when the key is missing or is not an array. In that case the
        // loop is skipped and data becomes an empty list, not null.
        JSONArray array = object.optJSONArray("data");
        List<ReportAnalyzeSub> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ReportAnalyzeSub sub = ReportAnalyzeSub.parseBean(array.optJSONObject(i));
                // Example: status "0" with type "2" is checked, while status "0" with type "3", or
                // any other status, is unchecked. A null status would throw NullPointerException
                // on equals.
                if (!sub.getStatus().equals("0"))
                    sub.setChecked(false);
                else if (isSingleAble(type))
                    sub.setChecked(false);
                else
                    sub.setChecked(true);
                list.add(sub);
            }
        }
        bean.setData(list);
        return bean;
    }

    /**
     * 是否不能多选
     *
     * @param type 类型
     * @return true 表示不能多选
     */
    public static boolean isSingleAble(String type) {
        // An exact string match against five codes, so "01" or " 1" do not match. A null type
        // throws NullPointerException.
        return type.equals("1") || type.equals("3") || type.equals("9") || type.equals("13") || type.equals("14");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<ReportAnalyzeSub> getData() {
        return data;
    }

    public void setData(List<ReportAnalyzeSub> data) {
        this.data = data;
    }
}
