// Part of the backend stand-in (see StubServer): measurements of residents (normal ranges, storing
// a measurement, history, statistics). A stored record is one check kind measured at one time, with
// its items' codes and values; names, units and high/low flags come from the institute's ranges.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MeasureApi {

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/report/getMeasureItemNormal", c -> {
            String institute = String.valueOf(c.instituteId());
            return StubServer.array(st.where("measureItemNormals", n -> n.get("instituteId").getAsString().equals(institute)));
        });
        s.route("doctor/report/outPatient", c -> {
            save(st, c, "1");
            return null;
        });
        s.route("doctor/report/uploadData", c -> {
            List<JsonObject> saved = save(st, c, "2");
            JsonObject data = new JsonObject();
            data.addProperty("batchNumber", saved.get(0).get("batchNumber").getAsString());
            JsonArray outs = new JsonArray();
            saved.forEach(r -> outs.add(out(st, r)));
            data.add("checkDataOuts", outs);
            return data;
        });
        // a range (startTime, endTime), or the dayNum days (7, 30, 90; -1 all) up to dateStr, else up to today
        s.route("doctor/report/measureList", c -> {
            String to = c.str("endTime").isEmpty() ? c.str("dateStr") : c.str("endTime");
            String from = c.num("dayNum", -1) < 1 ? c.str("startTime")
                    : (to.isEmpty() ? LocalDate.now() : LocalDate.parse(to.substring(0, 10))).minusDays(c.num("dayNum", -1) - 1).toString();
            List<JsonObject> found = st.where("measureRecords", r -> ofPatient(c, r)
                    && (c.str("itemKey").isEmpty() || r.get("type").getAsString().equals(c.str("itemKey")))
                    && (from.isEmpty() || day(r).compareTo(from) >= 0)
                    && (to.isEmpty() || day(r).compareTo(to) <= 0));
            found.sort(Comparator.comparing((JsonObject r) -> r.get("checkTime").getAsString()).reversed());
            int size = c.num("pageSize", 20);
            int first = (c.num("pageNo", 1) - 1) * size;
            JsonArray records = new JsonArray();
            for (int i = Math.max(first, 0); i < Math.min(first + size, found.size()); i++) {
                records.add(out(st, found.get(i)));
            }
            JsonObject data = new JsonObject();
            data.add("records", records);
            data.addProperty("total", found.size());
            return data;
        });
        s.route("doctor/report/measureItem", c -> {
            JsonArray kinds = new JsonArray();
            for (JsonElement k : st.list("measureKinds")) {
                String key = k.getAsJsonObject().get("itemKey").getAsString();
                if (!st.where("measureRecords", r -> ofPatient(c, r) && r.get("type").getAsString().equals(key)).isEmpty()) {
                    kinds.add(k);
                }
            }
            return kinds;
        });
        s.route("doctor/report/recentMeasureData", c -> {
            Map<String, JsonObject> latest = new LinkedHashMap<>();
            for (JsonObject r : st.where("measureRecords", r -> ofPatient(c, r))) {
                JsonObject last = latest.get(r.get("type").getAsString());
                if (last == null || r.get("checkTime").getAsString().compareTo(last.get("checkTime").getAsString()) >= 0) {
                    latest.put(r.get("type").getAsString(), r);
                }
            }
            JsonArray data = new JsonArray();
            latest.values().forEach(r -> data.add(out(st, r)));
            return data;
        });
        s.route("doctor/report/getCheckCount", c -> {
            String institute = String.valueOf(c.instituteId());
            String from = c.str("startTime");
            String to = c.str("endTime");
            JsonArray counts = new JsonArray();
            for (JsonElement k : st.list("measureKinds")) {
                String key = k.getAsJsonObject().get("itemKey").getAsString();
                JsonObject count = new JsonObject();
                count.addProperty("checkKindName", k.getAsJsonObject().get("itemName").getAsString());
                count.addProperty("checkNumber", st.where("measureRecords", r -> r.get("type").getAsString().equals(key)
                        && r.get("instituteId").getAsString().equals(institute)
                        && (from.isEmpty() || day(r).compareTo(from) >= 0)
                        && (to.isEmpty() || day(r).compareTo(to) <= 0)).size());
                counts.add(count);
            }
            return counts;
        });
    }

    /** Stores checkData (a JSON array as text) as one record a check kind, all with one batch number. */
    static List<JsonObject> save(Store st, Call c, String source) {
        if (st.find("patients", "patientId", c.str("patientId")) == null) {
            throw Call.fail("居民不存在");
        }
        JsonArray items = JsonParser.parseString(c.str("checkData").isEmpty() ? "[]" : c.str("checkData")).getAsJsonArray();
        if (items.size() == 0) {
            throw Call.fail("请输入已完成的测量项目");
        }
        String batch = "B" + st.nextId();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, JsonObject> byKind = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject record = byKind.computeIfAbsent(item.get("checkKindCode").getAsString(), kind -> {
                JsonObject r = new JsonObject();
                r.addProperty("recordId", st.nextId());
                r.addProperty("batchNumber", batch);
                r.addProperty("patientId", c.num("patientId", 0));
                r.addProperty("instituteId", c.instituteId());
                r.addProperty("doctorId", c.doctor().get("doctorId").getAsInt());
                r.addProperty("type", kind);
                r.addProperty("checkTime", now);
                r.addProperty("source", source);
                r.add("items", new JsonArray());
                return r;
            });
            JsonObject value = new JsonObject();
            value.addProperty("code", item.get("checkTypeCode").getAsString());
            value.addProperty("value", item.get("value").getAsString());
            value.addProperty("checkMode", item.has("checkMode") ? item.get("checkMode").getAsString() : "0");
            record.getAsJsonArray("items").add(value);
        }
        List<JsonObject> saved = new ArrayList<>(byKind.values());
        saved.forEach(st.list("measureRecords")::add);
        return saved;
    }

    /** A stored record as the app reads it (CheckDataBean with CheckItemBean sub-items). */
    static JsonObject out(Store st, JsonObject r) {
        JsonObject kind = st.find("measureKinds", "itemKey", r.get("type").getAsString());
        JsonArray subItems = new JsonArray();
        int abnormal = 0;
        for (JsonElement e : r.getAsJsonArray("items")) {
            String code = e.getAsJsonObject().get("code").getAsString();
            String value = e.getAsJsonObject().get("value").getAsString();
            List<JsonObject> ranges = st.where("measureItemNormals", n -> n.get("checkTypeCode").getAsString().equals(code)
                    && n.get("instituteId").getAsString().equals(r.get("instituteId").getAsString()));
            JsonObject range = ranges.isEmpty() ? null : ranges.get(0);
            int status = 0;
            if (range != null) {
                double v = Double.parseDouble(value);
                status = v < range.get("minValue").getAsDouble() ? 1 : v > range.get("maxValue").getAsDouble() ? 2 : 0;
            }
            abnormal += status == 0 ? 0 : 1;
            JsonObject item = new JsonObject();
            item.addProperty("code", code);
            item.addProperty("name", range == null ? code : range.get("name").getAsString());
            item.addProperty("value", value);
            item.addProperty("unit", range == null ? "" : range.get("unit").getAsString());
            item.addProperty("status", status);
            item.addProperty("source", r.get("source").getAsString());
            item.addProperty("intervalValue", "");
            item.addProperty("measureTime", r.get("checkTime").getAsString());
            item.addProperty("groupType", r.get("type").getAsString());
            subItems.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("recordId", r.get("recordId").getAsInt());
        out.addProperty("type", r.get("type").getAsString());
        out.addProperty("name", kind == null ? "" : kind.get("itemName").getAsString());
        out.addProperty("checkTime", r.get("checkTime").getAsString());
        out.addProperty("errorCount", abnormal);
        out.addProperty("abnormalNum", abnormal == 0 ? "" : String.valueOf(abnormal));
        out.add("subItems", subItems);
        return out;
    }

    static boolean ofPatient(Call c, JsonObject r) {
        return r.get("patientId").getAsString().equals(c.str("patientId"));
    }

    /** The record's day, yyyy-MM-dd, to compare with the dates the app sends. */
    static String day(JsonObject r) {
        return r.get("checkTime").getAsString().substring(0, 10);
    }
}
