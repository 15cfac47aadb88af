// Part of the backend stand-in (see StubServer): residents, their tags and families, sign-up audits
// and report history.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class PatientApi {
    /** A resident's text fields, blank on a new resident. */
    static final String[] TEXTS = {"sexy", "birthday", "telphone", "identityCard", "headImgUrl", "portrait", "localAddr",
            "medicareCard", "telphoneUrgent", "hisDrugAllergy", "remark", "familyId", "relation", "serviceNames",
            "groupName", "initialLetter"};
    /** What the edit screen may change. */
    static final String[] EDITABLE = {"portrait", "name", "telphone", "telphoneUrgent", "identityCard", "localAddr", "sexy",
            "hisDrugAllergy", "birthday", "medicareCard", "remark"};

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/patientInfo/list", c -> {
            String q = c.str("q").isEmpty() ? c.str("search") : c.str("q");
            List<JsonObject> found = residents(st, c, p -> matches(st, p, q)
                    && is(p, "hasSign", c.str("signType")) && is(p, "isRegist", c.str("isRegist"))
                    && is(p, "channelSource", c.str("channelSource")) && is(p, "isFollow", c.str("isFollow"))
                    && any(ids(p, "tagIds"), c.str("tagId")) && any(ids(p, "serviceIds"), c.str("serviceId")));
            found.sort(Comparator.comparing((JsonObject p) -> p.get("patientId").getAsInt()).reversed());
            return page(c, found);
        });
        s.route("doctor/patientInfo/getSearchPatients", c -> page(c, st.where("patients", p ->
                !c.str("keyWord").isEmpty() && (text(p, "name").contains(c.str("keyWord")) || text(p, "telphone").contains(c.str("keyWord"))))));
        s.route("doctor/patientInfo/getInfo", c -> detail(st, resident(st, c, c.str("patientId"))));
        s.route("doctor/patientInfo/deletePatient", c -> {
            JsonObject p = resident(st, c, c.str("patientId"));
            leaveFamily(st, p);
            st.list("patients").remove(p);
            return null;
        });
        s.route("doctor/patientInfo/addOrUpdateInfo", c -> c.str("patientId").isEmpty() ? add(s, c) : update(st, c));
        s.route("doctor/patientInfo/screenMessage", c -> {
            JsonObject data = new JsonObject();
            JsonArray tags = new JsonArray();
            for (JsonObject t : tags(st, c, "1,2")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", text(t, "tagId"));
                item.addProperty("name", text(t, "name"));
                tags.add(item);
            }
            JsonArray pages = new JsonArray();
            for (JsonObject page : st.where("servicePages", sp -> sameInstitute(sp, c))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", text(page, "serviceId"));
                item.addProperty("serviceName", text(page, "pageName"));
                pages.add(item);
            }
            data.addProperty("tagMessages", tags.toString());
            data.addProperty("pageMessage", pages.toString());
            data.addProperty("taskStatus", st.list("taskStatuses").toString());
            return data;
        });

        // families: residents sharing a familyId, each with their relation
        s.route("doctor/patientInfo/getFamilyMember", c -> {
            JsonObject p = resident(st, c, c.str("patientId"));
            JsonArray members = new JsonArray();
            for (JsonObject m : family(st, p)) {
                JsonObject member = new JsonObject();
                for (String key : new String[]{"patientId", "name", "sexy", "portrait", "relation"}) {
                    member.add(key, m.get(key));
                }
                member.addProperty("age", text(m, "age"));
                members.add(member);
            }
            return members;
        });
        s.route("doctor/patientInfo/addFamilyMember", c -> {
            JsonObject p = resident(st, c, c.str("patientId"));
            JsonObject m = resident(st, c, c.str("memberId"));
            if (p == m) {
                throw Call.fail("不能添加本人为家属");
            }
            if (!text(p, "familyId").isEmpty() && text(p, "familyId").equals(text(m, "familyId"))) {
                throw new StubServer.ApiError("006", "已是家庭成员");
            }
            if (!text(m, "familyId").isEmpty()) {
                throw Call.fail(text(m, "name") + "已在其他家庭中");
            }
            if (text(p, "familyId").isEmpty()) {
                p.addProperty("familyId", "F" + st.nextId());
                p.addProperty("relation", "本人");
            }
            m.addProperty("familyId", text(p, "familyId"));
            m.addProperty("relation", c.str("relation"));
            return null;
        });
        s.route("doctor/patientInfo/deleteFamilyMember", c -> {
            JsonObject m = resident(st, c, c.str("memberId"));
            if (!family(st, resident(st, c, c.str("patientId"))).contains(m)) {
                throw Call.fail("该居民不是家庭成员");
            }
            leaveFamily(st, m);
            return null;
        });
        s.route("doctor/patientInfo/outFamily", c -> {
            JsonObject p = resident(st, c, c.str("patientId"));
            if (text(p, "familyId").isEmpty()) {
                throw Call.fail("该居民没有家庭");
            }
            leaveFamily(st, p);
            return null;
        });

        // tags: type 1 from service packages, 2 the clinic's own
        s.route("doctor/tagInfo/list", c -> {
            if (c.str("patientId").isEmpty()) {
                return StubServer.array(tags(st, c, c.str("tagTypes")));
            }
            JsonArray tags = new JsonArray();
            for (String id : ids(resident(st, c, c.str("patientId")), "tagIds")) {
                tags.add(st.find("tags", "tagId", id));
            }
            return tags;
        });
        s.route("doctor/clinic/addTagInfo", c -> {
            if (c.str("name").isEmpty() || c.str("shortName").isEmpty()) {
                throw Call.fail("请输入标签名称和简称");
            }
            if (!st.where("tags", t -> sameInstitute(t, c) && text(t, "name").equals(c.str("name"))).isEmpty()) {
                throw Call.fail("标签已存在");
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("tagId", String.valueOf(st.nextId()));
            tag.addProperty("instituteId", c.instituteId());
            tag.addProperty("tagType", 2);
            tag.addProperty("name", c.str("name"));
            tag.addProperty("tagName", c.str("name"));
            tag.addProperty("shortName", c.str("shortName"));
            tag.addProperty("serviceIds", "");
            st.list("tags").add(tag);
            return null;
        });
        s.route("doctor/clinic/deleteTag", c -> {
            List<JsonObject> found = st.where("tags", t -> sameInstitute(t, c) && text(t, "tagId").equals(c.str("tagId")));
            if (found.isEmpty() || found.get(0).get("tagType").getAsInt() != 2) {
                throw Call.fail("标签不存在");
            }
            st.list("tags").remove(found.get(0));
            for (JsonObject p : st.where("patients", p -> ids(p, "tagIds").contains(c.str("tagId")))) {
                List<String> left = ids(p, "tagIds");
                left.remove(c.str("tagId"));
                setTags(st, p, left);
            }
            return null;
        });

        // sign-up audits: status 1 pending, 2 passed, 3 refused; a passed one waits for its archive
        s.route("doctor/servicepage/countSignAuditing", c ->
                new JsonPrimitive(st.where("signAudits", a -> sameInstitute(a, c) && a.get("status").getAsInt() == 1).size()));
        s.route("doctor/servicepage/signAuditing", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : st.where("signAudits", a -> sameInstitute(a, c) && (c.num("isPhBuildInfo", 0) == 0
                    ? a.get("status").getAsInt() == 1
                    : a.get("status").getAsInt() == 2 && !"1".equals(text(head(st, a), "phBuildInfo"))))) {
                Set<String> names = new LinkedHashSet<>();
                for (JsonElement m : a.getAsJsonArray("members")) {
                    for (JsonObject page : pages(st, m.getAsJsonObject())) {
                        names.add(text(page, "pageName"));
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("patientId", text(a, "patientId"));
                item.addProperty("patientName", text(head(st, a), "name"));
                item.addProperty("familyMemberNum", a.getAsJsonArray("members").size());
                item.addProperty("serviceNames", String.join("、", names));
                item.addProperty("signTime", text(a, "signTime"));
                list.add(item);
            }
            return list;
        });
        s.route("doctor/servicepage/signAuditingDetail", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : pending(st, c).getAsJsonArray("members")) {
                JsonObject p = st.find("patients", "patientId", text(e.getAsJsonObject(), "patientId"));
                JsonObject item = new JsonObject();
                item.addProperty("patientId", text(p, "patientId"));
                item.addProperty("patientName", text(p, "name"));
                item.addProperty("relation", text(e.getAsJsonObject(), "relation"));
                item.addProperty("identityCard", text(p, "identityCard"));
                item.addProperty("telphone", text(p, "telphone"));
                item.add("familyServicePages", StubServer.array(pages(st, e.getAsJsonObject())));
                list.add(item);
            }
            return list;
        });
        s.route("doctor/servicepage/handlingSignAuditing", c -> {
            JsonObject audit = pending(st, c);
            if (c.str("signStatus").equals("3")) {
                audit.addProperty("status", 3);
                audit.addProperty("remark", c.str("remark"));
                return null;
            }
            if (!c.str("signStatus").equals("1") && !c.str("signStatus").equals("2")) {
                throw Call.fail("审核状态错误");
            }
            audit.addProperty("status", 2);
            // the signings the residents asked for take effect, with their protocol
            JsonArray patientIds = new JsonArray();
            StringBuilder rows = new StringBuilder();
            for (JsonElement e : audit.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject p = st.find("patients", "patientId", text(m, "patientId"));
                List<String> names = new ArrayList<>();
                for (String id : ids(m, "serviceIds")) {
                    JsonObject sign = SignApi.sign(st, c.doctor(), c.instituteId(), p, id, audit.get("signId").getAsInt(), text(m, "relation"), HomeApi.now());
                    names.add(SignApi.page(st, sign).get("pageName").getAsString());
                }
                SignApi.refresh(st, p);
                patientIds.add(text(p, "patientId"));
                rows.append(SignApi.row(p, text(m, "relation"), names));
            }
            SignApi.group(st, audit.get("signId").getAsInt(), patientIds, rows, c.doctor(), c.instituteId(), HomeApi.now());
            return null;
        });

    }

    /** The residents of the call's institute that pass the test. */
    static List<JsonObject> residents(Store st, Call c, Predicate<JsonObject> test) {
        return st.where("patients", p -> sameInstitute(p, c) && test.test(p));
    }

    static JsonObject resident(Store st, Call c, String id) {
        List<JsonObject> found = residents(st, c, p -> text(p, "patientId").equals(id));
        if (found.isEmpty()) {
            throw Call.fail("居民不存在");
        }
        return found.get(0);
    }

    static boolean sameInstitute(JsonObject o, Call c) {
        return text(o, "instituteId").equals(String.valueOf(c.instituteId()));
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<String> ids(JsonObject o, String key) {
        List<String> ids = new ArrayList<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> ids.add(e.getAsString()));
        }
        return ids;
    }

    /** An unset filter passes all; a set one compares the field (absent reads "0"). */
    static boolean is(JsonObject p, String key, String value) {
        return value.isEmpty() || value.equals(text(p, key).isEmpty() ? "0" : text(p, key));
    }

    /** An unset filter passes all; a set one (ids joined by commas) passes those holding any of them. */
    static boolean any(List<String> held, String wanted) {
        return wanted.isEmpty() || Arrays.stream(wanted.split(",")).anyMatch(held::contains);
    }

    /** A keyword matches a name, ID number, phone, resident code or the name of one of the tags. */
    static boolean matches(Store st, JsonObject p, String q) {
        if (q.isEmpty()) {
            return true;
        }
        for (String key : new String[]{"name", "identityCard", "telphone", "code"}) {
            if (text(p, key).contains(q)) {
                return true;
            }
        }
        return ids(p, "tagIds").stream().anyMatch(id -> text(st.find("tags", "tagId", id), "name").contains(q));
    }

    static JsonObject page(Call c, List<JsonObject> items) {
        int size = Math.max(1, c.num("pageSize", 10));
        int from = Math.min(items.size(), (Math.max(1, c.num("pageNo", 1)) - 1) * size);
        JsonObject page = new JsonObject();
        page.add("list", StubServer.array(items.subList(from, Math.min(items.size(), from + size))));
        page.addProperty("totalCount", items.size());
        page.addProperty("totalPage", (items.size() + size - 1) / size);
        return page;
    }

    static List<JsonObject> tags(Store st, Call c, String types) {
        List<String> wanted = Arrays.asList(types.split(","));
        return st.where("tags", t -> sameInstitute(t, c) && wanted.contains(text(t, "tagType")));
    }

    /** Sets a resident's tags and the short names shown for them. */
    static void setTags(Store st, JsonObject p, List<String> tagIds) {
        JsonArray ids = new JsonArray();
        JsonArray labels = new JsonArray();
        for (String id : tagIds) {
            ids.add(id);
            labels.add(text(st.find("tags", "tagId", id), "shortName"));
        }
        p.add("tagIds", ids);
        p.add("labelArray", labels);
    }

    static List<JsonObject> family(Store st, JsonObject p) {
        String id = text(p, "familyId");
        return st.where("patients", m -> !id.isEmpty() && m != p && text(m, "familyId").equals(id));
    }

    /** Takes the resident out of their family; a family left with one resident is gone too. */
    static void leaveFamily(Store st, JsonObject p) {
        List<JsonObject> rest = family(st, p);
        for (JsonObject m : rest.size() == 1 ? Arrays.asList(p, rest.get(0)) : Arrays.asList(p)) {
            m.addProperty("familyId", "");
            m.addProperty("relation", "");
        }
    }

    /** The resident as getInfo shows them, with their family in words. */
    static JsonObject detail(Store st, JsonObject p) {
        JsonObject d = p.deepCopy();
        List<String> members = new ArrayList<>();
        for (JsonObject m : family(st, p)) {
            members.add(text(m, "name") + "(" + text(m, "relation") + ")");
        }
        d.addProperty("familyMessage", String.join("、", members));
        return d;
    }

    /** The code card of a resident (PatientCodeInfo). */
    static JsonObject card(Store st, JsonObject p) {
        List<String> names = new ArrayList<>();
        ids(p, "tagIds").forEach(id -> names.add(text(st.find("tags", "tagId", id), "name")));
        JsonObject card = new JsonObject();
        card.addProperty("patientId", text(p, "patientId"));
        card.addProperty("patientName", text(p, "name"));
        card.addProperty("isRegist", p.get("isRegist").getAsInt());
        card.addProperty("qrcodeUrl", text(p, "qrcodeUrl"));
        card.addProperty("code", text(p, "code"));
        card.addProperty("tagNames", String.join(",", names));
        return card;
    }

    /** A new resident from the hand, account-search or contacts form; "006" when the phone is already listed. */
    static JsonElement add(StubServer s, Call c) {
        Store st = s.store;
        String phone = c.str("telphone").isEmpty() ? c.str("account") : c.str("telphone");
        if (c.str("name").isEmpty()) {
            throw Call.fail("请输入姓名");
        }
        List<JsonObject> known = residents(st, c, p -> !phone.isEmpty() && text(p, "telphone").equals(phone));
        if (!known.isEmpty()) {
            throw new StubServer.ApiError("006", "该居民已添加", card(st, known.get(0)));
        }
        int id = st.nextId();
        JsonObject p = new JsonObject();
        for (String key : TEXTS) {
            p.addProperty(key, c.str(key));
        }
        p.addProperty("patientId", id);
        p.addProperty("instituteId", c.instituteId());
        p.addProperty("doctorId", c.doctor().get("doctorId").getAsInt());
        p.addProperty("name", c.str("name"));
        p.addProperty("patientName", c.str("name"));
        p.addProperty("telphone", phone);
        p.addProperty("age", c.num("age", 0));
        p.addProperty("code", String.format("P%04d", id));
        p.addProperty("hxId", "p" + id);
        p.addProperty("qrcodeUrl", s.saveFile("qrcode_" + id + ".png", qrcode("patient:" + id)));
        // registered when the phone is a resident's account somewhere
        p.addProperty("isRegist", st.where("patients", o -> !phone.isEmpty() && text(o, "telphone").equals(phone)
                && o.get("isRegist").getAsInt() == 1).isEmpty() ? 0 : 1);
        p.addProperty("isDoctor", 0);
        p.addProperty("hasSign", "0");
        p.addProperty("isAddressBook", c.str("isAddressBook"));
        p.addProperty("isBindingAccount", c.str("isBindingAccount"));
        p.addProperty("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        setTags(st, p, new ArrayList<>());
        p.add("serviceIds", new JsonArray());
        st.list("patients").add(p);
        return card(st, p);
    }

    /** A QR code of the text, as a PNG. */
    static byte[] qrcode(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    image.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tags form (tagIds, "-1" = none) or the details form. */
    static JsonElement update(Store st, Call c) {
        JsonObject p = resident(st, c, c.str("patientId"));
        if (c.body.has("tagIds")) {
            List<String> tagIds = new ArrayList<>();
            for (String id : c.str("tagIds").split(",")) {
                if (!id.isEmpty() && !id.equals("-1")) {
                    if (st.where("tags", t -> sameInstitute(t, c) && text(t, "tagId").equals(id)).isEmpty()) {
                        throw Call.fail("标签不存在");
                    }
                    tagIds.add(id);
                }
            }
            setTags(st, p, tagIds);
            return card(st, p);
        }
        if (c.str("name").isEmpty()) {
            throw Call.fail("请输入姓名");
        }
        if (!c.str("telphone").isEmpty() && !residents(st, c, o -> o != p && text(o, "telphone").equals(c.str("telphone"))).isEmpty()) {
            throw Call.fail("该手机号已是其他居民的号码");
        }
        for (String key : EDITABLE) {
            if (c.body.has(key) && !c.body.get(key).isJsonNull()) {
                p.addProperty(key, c.str(key));
            }
        }
        p.addProperty("patientName", c.str("name"));
        p.addProperty("age", c.num("age", 0));
        return card(st, p);
    }

    /** The head resident of an audit. */
    static JsonObject head(Store st, JsonObject audit) {
        return st.find("patients", "patientId", text(audit, "patientId"));
    }

    /** The pending audit of the resident the call names; "001" when it was handled already. */
    static JsonObject pending(Store st, Call c) {
        List<JsonObject> found = st.where("signAudits", a -> sameInstitute(a, c) && text(a, "patientId").equals(c.str("patientId"))
                && a.get("status").getAsInt() == 1);
        if (found.isEmpty()) {
            throw new StubServer.ApiError("001", "该签约已处理");
        }
        return found.get(0);
    }

    /** The service packages a member signed up for. */
    static List<JsonObject> pages(Store st, JsonObject member) {
        List<JsonObject> pages = new ArrayList<>();
        ids(member, "serviceIds").forEach(id -> pages.add(st.find("servicePages", "serviceId", id)));
        return pages;
    }
}
