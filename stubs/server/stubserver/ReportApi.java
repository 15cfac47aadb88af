// Part of the backend stand-in (see StubServer): the residents' health reports, their re-check
// reminders, the doctor's advice and the reading of measured values against the items' normal ranges.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

class ReportApi {

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/report/center", c -> {
            String key = c.str("keyWord");
            return page(st, c, (r, p) -> (!"1".equals(c.str("remind")) || r.get("remind").getAsInt() > 0)
                    && (c.str("status").isEmpty() || c.str("status").equals(r.get("status").getAsString()))
                    && (key.isEmpty() || text(p, "name").contains(key) || text(p, "code").contains(key)
                    || text(p, "telphone").contains(key)));
        });
        // one resident's reports (the resident's report history)
        s.route("doctor/report/pcenter", c -> page(st, c, (r, p) -> text(p, "patientId").equals(c.str("patientId"))));
        s.route("doctor/report/detail", c -> {
            JsonObject r = report(st, c);
            JsonObject p = patient(st, r);
            JsonObject d = new JsonObject();
            d.addProperty("patientId", p.get("patientId").getAsString());
            d.addProperty("patientHxId", text(p, "hxId"));
            for (String k : new String[]{"advise", "adviceDoctorPic", "spFeedback", "feedbackPic"}) {
                d.addProperty(k, text(r, k));
            }
            JsonArray members = new JsonArray();
            for (JsonObject m : st.where("patients", o -> !text(p, "familyId").isEmpty() && o != p
                    && text(o, "familyId").equals(text(p, "familyId")))) {
                JsonObject member = new JsonObject();
                member.addProperty("name", text(m, "name"));
                member.addProperty("relation", text(m, "relation"));
                member.addProperty("telephone", text(m, "telphone"));
                members.add(member);
            }
            d.add("members", members);
            JsonArray outs = new JsonArray();
            for (JsonElement check : r.getAsJsonArray("checks")) {
                outs.add(checkData(st, check.getAsJsonObject()));
            }
            d.add("checkDataOuts", outs);
            return d;
        });
        s.route("doctor/report/edit", c -> {
            JsonObject r = report(st, c);
            if (!text(r, "advise").isEmpty()) {
                throw Call.fail("该报告已处理");
            }
            if (c.str("advise").isEmpty()) {
                throw Call.fail("请输入指导意见");
            }
            for (String k : new String[]{"advise", "adviceDoctorPic", "spFeedback", "feedbackPic"}) {
                r.addProperty(k, c.str(k));
            }
            r.addProperty("status", 2);
            r.addProperty("doctorId", c.doctor().get("doctorId").getAsInt());
            return null;
        });
        s.route("doctor/report/updateRemind", c -> {
            JsonObject r = report(st, c);
            if ("-1".equals(c.str("remind"))) {
                r.addProperty("remind", 0);
                r.addProperty("remindCheckDate", "");
            } else {
                millis(c.str("remindCheckDate"));
                r.addProperty("remind", 1);
                r.addProperty("remindCheckDate", c.str("remindCheckDate"));
            }
            return null;
        });
        s.route("doctor/report/read", c -> {
            JsonObject r = report(st, c);
            if (r.get("status").getAsInt() == 0) {
                r.addProperty("status", 1);
            }
            JsonArray kinds = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("checks")) {
                JsonObject check = e.getAsJsonObject();
                JsonObject kind = new JsonObject();
                kind.addProperty("type", text(check, "checkKindCode"));
                JsonArray data = new JsonArray();
                for (Map.Entry<String, JsonElement> v : check.getAsJsonObject("items").entrySet()) {
                    JsonObject item = item(st, v.getKey());
                    kind.addProperty("name", text(item, "checkKindName"));
                    JsonObject sub = reading(item, v.getValue().getAsString());
                    sub.addProperty("itemName", text(item, "itemName"));
                    sub.addProperty("unit", text(item, "unit"));
                    data.add(sub);
                }
                kind.add("data", data);
                kinds.add(kind);
            }
            return kinds;
        });
        s.route("doctor/report/interpretVer2", c -> {
            List<JsonObject> items = st.where("reportItems", i -> text(i, "checkKindCode").equals(c.str("checkKindCode")));
            JsonObject first = item(st, c.str("checkTypeCode"));
            String[] values = c.str("data").split("/");
            int start = items.indexOf(first);
            if (start < 0 || start + values.length > items.size()) {
                throw Call.fail("暂无该项目的解读");
            }
            JsonObject answer = values.length == 1 ? reading(first, values[0]) : new JsonObject();
            if (values.length > 1) {
                // several values (e.g. "150/80"): abnormalNum 1 = the first is abnormal, 2 = the second, 3 = both;
                // the clinical meaning is the abnormal values' own (a normal value has none)
                int abnormalNum = 0;
                List<String> judges = new ArrayList<>();
                List<String> ranges = new ArrayList<>();
                List<String> meanings = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    JsonObject item = items.get(start + i);
                    JsonObject one = reading(item, values[i]);
                    abnormalNum |= "1".equals(text(one, "abnormal")) && i < 2 ? 1 << i : 0;
                    judges.add(text(item, "itemName") + text(one, "quotaJudge"));
                    ranges.add(text(item, "itemName") + " " + text(one, "normalData"));
                    meanings.add(text(one, "clinicalTob"));
                }
                answer.addProperty("quotaJudge", String.join("，", judges));
                answer.addProperty("normalData", String.join("；", ranges));
                answer.addProperty("abnormal", abnormalNum > 0 ? "1" : "0");
                answer.addProperty("abnormalNum", String.valueOf(abnormalNum));
                answer.addProperty("itemMean", text(first, "itemMean"));
                answer.addProperty("clinicalTob", String.join("", meanings));
            }
            answer.addProperty("itemName", values.length == 1 ? text(first, "itemName") : text(first, "checkKindName"));
            answer.addProperty("data", c.str("data"));
            return answer;
        });
    }

    /** The reports of the caller's institute that pass the test, newest first, one page of them. */
    static JsonObject page(Store st, Call c, BiPredicate<JsonObject, JsonObject> test) {
        int institute = c.doctor().get("instituteId").getAsInt();
        List<JsonObject> found = st.where("reports", r -> {
            JsonObject p = patient(st, r);
            return p != null && p.get("instituteId").getAsInt() == institute && test.test(r, p);
        });
        found.sort(Comparator.comparing((JsonObject r) -> r.getAsJsonArray("checks").get(0)
                .getAsJsonObject().get("checkTime").getAsString()).reversed());
        int size = Math.max(1, c.num("pageSize", 10));
        int from = Math.min(found.size(), (Math.max(1, c.num("pageNo", 1)) - 1) * size);
        JsonArray records = new JsonArray();
        for (JsonObject r : found.subList(from, Math.min(found.size(), from + size))) {
            records.add(record(st, r));
        }
        JsonObject page = new JsonObject();
        page.add("records", records);
        page.addProperty("total", found.size());
        return page;
    }

    /** A report of the caller's institute, by the call's reportId. */
    static JsonObject report(Store st, Call c) {
        JsonObject r = st.find("reports", "reportId", c.str("reportId"));
        JsonObject p = r == null ? null : patient(st, r);
        if (p == null || p.get("instituteId").getAsInt() != c.doctor().get("instituteId").getAsInt()) {
            throw Call.fail("报告不存在");
        }
        return r;
    }

    static JsonObject patient(Store st, JsonObject report) {
        return st.find("patients", "patientId", report.get("patientId").getAsString());
    }

    static JsonObject item(Store st, String checkTypeCode) {
        return st.find("reportItems", "checkTypeCode", checkTypeCode);
    }

    /** One row of the report centre: the resident, the times in ms and the abnormal count by check kind. */
    static JsonObject record(Store st, JsonObject r) {
        JsonObject p = patient(st, r);
        JsonObject o = new JsonObject();
        o.addProperty("reportId", r.get("reportId").getAsString());
        o.addProperty("patientId", p.get("patientId").getAsInt());
        o.addProperty("patientName", text(p, "name"));
        o.addProperty("portrait", text(p, "portrait"));
        o.addProperty("age", text(p, "age"));
        o.addProperty("sexy", text(p, "sexy"));
        o.addProperty("telephone", text(p, "telphone"));
        o.addProperty("status", r.get("status").getAsInt());
        o.addProperty("remind", r.get("remind").getAsInt());
        JsonArray checks = r.getAsJsonArray("checks");
        o.addProperty("createTime", millis(checks.get(0).getAsJsonObject().get("checkTime").getAsString()));
        o.addProperty("remindCheckDate", millis(text(r, "remindCheckDate")));
        o.addProperty("recheckDate", millis(text(r, "recheckDate")));
        JsonArray kinds = new JsonArray();
        for (JsonElement e : checks) {
            JsonObject check = checkData(st, e.getAsJsonObject());
            JsonObject kind = new JsonObject();
            kind.addProperty("checkKindCode", text(check, "type"));
            kind.addProperty("checkKindName", text(check, "name"));
            kind.addProperty("abnormalNum", check.get("errorCount").getAsInt());
            kinds.add(kind);
        }
        o.add("checkdatas", kinds);
        return o;
    }

    /** A stored check as the app's CheckDataBean: its items with the status read from their ranges. */
    static JsonObject checkData(Store st, JsonObject check) {
        JsonObject d = new JsonObject();
        d.addProperty("type", text(check, "checkKindCode"));
        d.addProperty("checkTime", text(check, "checkTime"));
        JsonArray subs = new JsonArray();
        int abnormal = 0;
        for (Map.Entry<String, JsonElement> v : check.getAsJsonObject("items").entrySet()) {
            JsonObject item = item(st, v.getKey());
            d.addProperty("name", text(item, "checkKindName"));
            JsonObject sub = new JsonObject();
            sub.addProperty("code", v.getKey());
            sub.addProperty("name", text(item, "itemName"));
            sub.addProperty("value", v.getValue().getAsString());
            sub.addProperty("unit", text(item, "unit"));
            sub.addProperty("source", text(check, "source"));
            sub.addProperty("measureTime", text(check, "checkTime"));
            int status = Integer.parseInt(text(reading(item, v.getValue().getAsString()), "status"));
            sub.addProperty("status", status);
            abnormal += status == 0 ? 0 : 1;
            subs.add(sub);
        }
        d.add("subItems", subs);
        d.addProperty("errorCount", abnormal);
        d.addProperty("abnormalNum", abnormal == 0 ? "" : String.valueOf(abnormal));
        return d;
    }

    /** The verdict on one value against the item's normal range: status 0 normal, 1 low, 2 high. */
    static JsonObject reading(JsonObject item, String value) {
        double v;
        try {
            v = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw Call.fail("检测数值有误");
        }
        double min = item.get("min").getAsDouble();
        double max = item.get("max").getAsDouble();
        int status = v < min ? 1 : v > max ? 2 : 0;
        JsonObject o = new JsonObject();
        o.addProperty("data", value.trim());
        o.addProperty("status", String.valueOf(status));
        o.addProperty("abnormal", status == 0 ? "0" : "1");
        o.addProperty("quotaJudge", status == 0 ? "正常" : status == 1 ? "偏低" : "偏高");
        o.addProperty("normalData", text(item, "min") + "-" + text(item, "max") + text(item, "unit"));
        o.addProperty("itemMean", text(item, "itemMean"));
        o.addProperty("clinicalTob", status == 0 ? "" : text(item, status == 1 ? "lowMeaning" : "highMeaning"));
        return o;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** "yyyy-MM-dd HH:mm[:ss]" as ms; "" is 0. */
    static long millis(String time) {
        if (time.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat(time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (ParseException e) {
            throw Call.fail("日期格式有误");
        }
    }
}
