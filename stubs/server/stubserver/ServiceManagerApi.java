// Part of the backend stand-in (see StubServer): the service management of signed residents. The
// board, the packages' progress and the statistics follow from the signings (SignApi's "signs") and
// the service records the doctors add; each package's items and their targets are in
// "servicePageItems".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class ServiceManagerApi {

    /** A resident's state on the board: searchType 1 pending, 2 overdue, 3 follow-up, 4 done. */
    static final int PENDING = 1, OVERDUE = 2, FOLLOW_UP = 3, DONE = 4;

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/serviceManager/count", c -> {
            int institute = c.instituteId();
            JsonObject count = new JsonObject();
            String[] prefixes = {"", "family", "personal"};
            for (int type = 0; type < 3; type++) {
                String p = prefixes[type];
                count.addProperty(type == 0 ? "toDaySignNum" : p + "toDaySignNum", statistics(st, institute, type, 1).size());
                count.addProperty(type == 0 ? "totalSignNum" : p + "SignNum", statistics(st, institute, type, 2).size());
                count.addProperty(type == 0 ? "toDayServiceNum" : p + "toDayServiceNum", statistics(st, institute, type, 3).size());
                count.addProperty(type == 0 ? "totalServiceNum" : p + "ServiceNum", statistics(st, institute, type, 4).size());
            }
            int[] states = new int[5];
            for (JsonObject p : signed(st, institute)) {
                states[state(st, SignApi.signs(st, p))]++;
            }
            count.addProperty("pendingNum", states[PENDING]);
            count.addProperty("overdueNum", states[OVERDUE]);
            count.addProperty("followUpNum", states[FOLLOW_UP]);
            count.addProperty("completeSignNum", states[DONE]);
            return count;
        });
        // the signed residents in one state, filtered by keyword (name, tag, package), registration, tags and packages
        s.route("doctor/serviceManager/patientList", c -> {
            String key = c.str("keyWord");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : signed(st, c.instituteId())) {
                List<JsonObject> signs = SignApi.signs(st, p);
                Set<String> words = new LinkedHashSet<>(names(st, signs));
                PatientApi.ids(p, "tagIds").forEach(id -> words.add(SignApi.text(st.find("tags", "tagId", id), "name")));
                p.getAsJsonArray("labelArray").forEach(l -> words.add(l.getAsString()));
                List<String> serviceIds = new ArrayList<>();
                signs.forEach(g -> serviceIds.add(g.get("serviceId").getAsString()));
                if (state(st, signs) == c.num("searchType", PENDING)
                        && (key.isEmpty() || p.get("name").getAsString().contains(key) || words.stream().anyMatch(w -> w.contains(key)))
                        && PatientApi.is(p, "isRegist", c.str("isRegist"))
                        && PatientApi.any(PatientApi.ids(p, "tagIds"), c.str("tagIds"))
                        && PatientApi.any(serviceIds, c.str("serviceIds"))) {
                    rows.add(row(st, p, signs));
                }
            }
            rows.sort(Comparator.comparing((JsonObject r) -> r.get("serviceTime").getAsString()).reversed());
            return page(c, rows, "list");
        });
        // a resident's signed packages (ended ones too) with each item's progress, newest first
        s.route("doctor/servicepage/patientSignDetail", c -> {
            JsonObject p = SignApi.patient(st, c);
            List<JsonObject> signs = st.where("signs", g -> SignApi.same(g, "patientId", p));
            signs.sort(Comparator.comparing((JsonObject g) -> g.get("signTime").getAsString()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject sign : signs) {
                JsonObject page = SignApi.page(st, sign);
                JsonObject info = new JsonObject();
                info.addProperty("serviceId", sign.get("serviceId").getAsString());
                info.addProperty("signId", sign.get("signId").getAsString());
                info.add("endTime", sign.get("endTime"));
                info.add("signDoctor", st.find("doctors", "doctorId", sign.get("doctorId").getAsString()).get("name"));
                info.addProperty("executeNum", records(st, sign, null).size());
                info.addProperty("executeRatio", ratio(st, sign));
                info.add("serviceName", page.get("pageName"));
                info.add("tagShortName", SignApi.tag(st, page).get("shortName"));
                info.add("delFlag", sign.get("delFlag"));
                info.addProperty("price", page.get("price").getAsString());
                info.addProperty("costRatio", page.get("costRatio").getAsString());
                info.add("desc", page.get("desc"));
                JsonArray items = new JsonArray();
                List<JsonObject> pageItems = items(st, sign);
                for (int i = 0; i < pageItems.size(); i++) {
                    JsonObject item = pageItems.get(i);
                    List<JsonObject> done = records(st, sign, item);
                    JsonObject bean = new JsonObject();
                    bean.add("itemId", item.get("itemId"));
                    bean.add("itemName", item.get("itemName"));
                    bean.add("itemDesc", item.get("itemDesc"));
                    bean.addProperty("itemType", item.get("serviceType").getAsString());
                    bean.addProperty("itemSort", i + 1);
                    bean.addProperty("executeNum", done.size());
                    bean.add("targetNum", item.get("targetNum"));
                    bean.add("serviceType", item.get("serviceType"));
                    bean.addProperty("executeStatus", done.size() >= item.get("targetNum").getAsInt() ? 1 : 0);
                    bean.addProperty("lastExcuteTime", done.isEmpty() ? "" : done.get(done.size() - 1).get("serviceTime").getAsString());
                    items.add(bean);
                }
                info.add("serviceItems", items);
                list.add(info);
            }
            return list;
        });
        // one execution of a package item, with the doctor's advice, photos and (measure items) the batch of readings
        s.route("doctor/serviceManager/addRecord", c -> {
            JsonObject doctor = c.doctor();
            JsonObject sign = st.find("signs", "signId", c.str("signId"));
            if (sign == null || !sign.get("patientId").getAsString().equals(c.str("patientId"))) {
                throw Call.fail("签约不存在");
            }
            if (!SignApi.active(sign)) {
                throw Call.fail("该服务已解约");
            }
            JsonObject item = items(st, sign).stream().filter(i -> i.get("itemId").getAsString().equals(c.str("serviceItemId")))
                    .findFirst().orElseThrow(() -> Call.fail("服务项目不存在"));
            if (c.str("advise").isEmpty()) {
                throw Call.fail("请输入指导意见");
            }
            if (records(st, sign, item).size() >= item.get("targetNum").getAsInt()) {
                throw Call.fail("该项目已完成");
            }
            if (!c.str("batchNumber").isEmpty() && st.where("measureRecords", r -> MeasureApi.ofPatient(c, r)
                    && r.get("batchNumber").getAsString().equals(c.str("batchNumber"))).isEmpty()) {
                throw Call.fail("测量数据不存在");
            }
            JsonObject record = new JsonObject();
            record.addProperty("recordId", st.nextId());
            record.add("signId", sign.get("signId"));
            record.add("patientId", sign.get("patientId"));
            record.add("serviceItemId", item.get("itemId"));
            record.add("doctorId", doctor.get("doctorId"));
            record.addProperty("serviceTime", LocalDateTime.now().format(SignApi.TIME));
            for (String key : new String[]{"advise", "spFeedback", "adviceDoctorPic", "batchNumber"}) {
                record.addProperty(key, c.str(key));
            }
            st.list("serviceRecords").add(record);
            return null;
        });
        // a resident's service records, newest first, with the readings of measure items
        s.route("doctor/serviceManager/recordList", c -> {
            JsonObject p = SignApi.patient(st, c);
            List<JsonObject> found = st.where("serviceRecords", r -> SignApi.same(r, "patientId", p));
            found.sort(Comparator.comparing((JsonObject r) -> r.get("serviceTime").getAsString()).reversed());
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject r : found) {
                JsonObject sign = st.find("signs", "signId", r.get("signId").getAsString());
                JsonObject item = st.find("servicePageItems", "itemId", r.get("serviceItemId").getAsString());
                JsonObject bean = new JsonObject();
                bean.add("serviceName", SignApi.page(st, sign).get("pageName"));
                bean.add("serviceTime", r.get("serviceTime"));
                bean.add("serviceItemName", item.get("itemName"));
                bean.add("serviceItemType", item.get("serviceType"));
                bean.add("doctorName", st.find("doctors", "doctorId", r.get("doctorId").getAsString()).get("name"));
                for (String key : new String[]{"advise", "spFeedback", "adviceDoctorPic"}) {
                    bean.add(key, r.get(key));
                }
                JsonArray outs = new JsonArray();
                String batch = r.get("batchNumber").getAsString();
                st.where("measureRecords", m -> !batch.isEmpty() && m.get("batchNumber").getAsString().equals(batch))
                        .forEach(m -> outs.add(MeasureApi.out(st, m)));
                bean.add("checkDataOuts", outs);
                records.add(bean);
            }
            return page(c, records, "records");
        });
        s.route("doctor/serviceManager/countList", c -> {
            Map<JsonObject, List<JsonObject>> found = statistics(st, c.instituteId(), c.num("serviceType", 1), c.num("searchType", 1));
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<JsonObject, List<JsonObject>> e : found.entrySet()) {
                JsonObject p = e.getKey();
                JsonObject row = new JsonObject();
                row.add("name", p.get("name"));
                row.add("portrait", p.get("portrait"));
                row.add("labelArray", p.get("labelArray"));
                row.addProperty("serviceNames", String.join(",", names(st, e.getValue())));
                row.addProperty("signTime", e.getValue().stream().map(g -> g.get("signTime").getAsString()).max(String::compareTo).get());
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> r.get("signTime").getAsString()).reversed());
            return page(c, rows, "list");
        });
    }

    /** The institute's residents with a package still signed. */
    static List<JsonObject> signed(Store st, int institute) {
        return st.where("patients", p -> p.get("instituteId").getAsInt() == institute && !SignApi.signs(st, p).isEmpty());
    }

    /** The items of a package, given the package or a signing of it. */
    static List<JsonObject> items(Store st, JsonObject sign) {
        return st.where("servicePageItems", i -> SignApi.same(i, "serviceId", sign));
    }

    /** The records of a signing (of one item, when given), oldest first. */
    static List<JsonObject> records(Store st, JsonObject sign, JsonObject item) {
        List<JsonObject> found = st.where("serviceRecords", r -> SignApi.same(r, "signId", sign)
                && (item == null || r.get("serviceItemId").getAsString().equals(item.get("itemId").getAsString())));
        found.sort(Comparator.comparing((JsonObject r) -> r.get("serviceTime").getAsString()));
        return found;
    }

    /** How much of the signing's items is done, in percent: executions up to each target over all targets. */
    static double ratio(Store st, JsonObject sign) {
        int done = 0;
        int target = 0;
        for (JsonObject item : items(st, sign)) {
            done += Math.min(records(st, sign, item).size(), item.get("targetNum").getAsInt());
            target += item.get("targetNum").getAsInt();
        }
        return target == 0 ? 100 : done * 100.0 / target;
    }

    /** Done when every item reached its target; else overdue when a package ended unfinished; else followed up once served. */
    static int state(Store st, List<JsonObject> signs) {
        boolean done = true;
        boolean overdue = false;
        boolean served = false;
        String now = LocalDateTime.now().format(SignApi.TIME);
        for (JsonObject sign : signs) {
            boolean finished = ratio(st, sign) >= 100;
            done &= finished;
            overdue |= !finished && sign.get("endTime").getAsString().compareTo(now) < 0;
            served |= !records(st, sign, null).isEmpty();
        }
        return done ? DONE : overdue ? OVERDUE : served ? FOLLOW_UP : PENDING;
    }

    static List<String> names(Store st, List<JsonObject> signs) {
        List<String> names = new ArrayList<>();
        signs.forEach(g -> names.add(SignApi.page(st, g).get("pageName").getAsString()));
        return names;
    }

    /** A row of the board (ServiceManagerBean). */
    static JsonObject row(Store st, JsonObject p, List<JsonObject> signs) {
        List<JsonObject> done = new ArrayList<>();
        double ratio = 0;
        for (JsonObject sign : signs) {
            done.addAll(records(st, sign, null));
            ratio += ratio(st, sign) / signs.size();
        }
        JsonObject row = new JsonObject();
        row.addProperty("patientId", p.get("patientId").getAsString());
        for (String key : new String[]{"hxId", "name", "portrait", "isRegist", "labelArray"}) {
            row.add(key, p.get(key));
        }
        row.addProperty("hasSign", 1);
        row.addProperty("serviceNames", String.join(",", names(st, signs)));
        row.addProperty("serviceNum", done.size());
        row.addProperty("serviceTime", done.stream().map(r -> r.get("serviceTime").getAsString()).max(String::compareTo).orElse(""));
        row.addProperty("completion", (int) Math.round(ratio));
        return row;
    }

    /**
     * The residents each statistic counts, with the signings it counts them for: serviceType 1 family
     * packages, 2 personal ones, 0 both; searchType 1 signed today, 2 signed, 3 served today, 4 served
     * (signings still in force; services on any signing).
     */
    static Map<JsonObject, List<JsonObject>> statistics(Store st, int institute, int serviceType, int searchType) {
        String today = LocalDate.now().toString();
        Map<JsonObject, List<JsonObject>> found = new LinkedHashMap<>();
        for (JsonObject p : st.where("patients", p -> p.get("instituteId").getAsInt() == institute)) {
            for (JsonObject sign : st.where("signs", g -> SignApi.same(g, "patientId", p))) {
                int family = SignApi.page(st, sign).get("isFamilyPage").getAsInt();
                Predicate<JsonObject> counts = searchType <= 2
                        ? g -> SignApi.active(g) && (searchType == 2 || g.get("signTime").getAsString().startsWith(today))
                        : g -> records(st, g, null).stream().anyMatch(r -> searchType == 4 || r.get("serviceTime").getAsString().startsWith(today));
                if ((serviceType == 0 || serviceType == (family == 1 ? 1 : 2)) && counts.test(sign)) {
                    found.computeIfAbsent(p, k -> new ArrayList<>()).add(sign);
                }
            }
        }
        return found;
    }

    /** One page (pageNo, pageSize) of the rows, under the key the app reads. */
    static JsonObject page(Call c, List<JsonObject> rows, String key) {
        JsonObject data = new JsonObject();
        data.add(key, HomeApi.page(c, rows));
        data.addProperty("total", rows.size());
        return data;
    }
}
