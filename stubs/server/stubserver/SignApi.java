// Part of the backend stand-in (see StubServer): the clinic's service packages and their crowd tags,
// residents' signings (family signings with protocol, photos and signature; terminations) and the
// ID-card checks the sign-up forms make.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers the sign-up endpoints from the shared Store, reading and editing its lists servicePages,
 * tags, patients, signs and signGroups in place; a signing counts as in force only while its
 * delFlag is 0. familySign first checks every member before it writes anything: a valid ID card,
 * at least one package, each package belonging to this clinic, and no package the member already
 * holds. It then adds a record for each new resident and one signing per ticked package. It also
 * adds a signGroups entry holding the HTML protocol and the joined image URLs, plus a QR code for
 * each member whose isRegist is not 1. If any member already had a record, all of this is still
 * kept, and "007" is thrown with the QR codes as its data. Each signing and each termination is
 * followed by refresh, which rebuilds the resident's hasSign, serviceNames and serviceIds from the
 * signings in force.
 */
class SignApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/clinic/servicePages", c -> {
            boolean family = "1".equals(c.str("isFamilyPage"));
            JsonArray pages = new JsonArray();
            for (JsonObject page : pages(st, c.instituteId())) {
                if (!family || page.get("isFamilyPage").getAsInt() == 1) {
                    JsonObject info = page.deepCopy();
                    info.addProperty("tagName", tag(st, page).get("tagName").getAsString());
                    info.addProperty("signNum", st.where("signs", g -> active(g) && same(g, "serviceId", page)).size());
                    info.addProperty("isPatientSign", 0);
                    info.add("serviceItems", StubServer.array(ServiceManagerApi.items(st, page)));
                    pages.add(info);
                }
            }
            return pages;
        });
        s.route("doctor/tagInfo/servicepageTag", c -> {
            JsonArray tags = new JsonArray();
            for (JsonObject tag : crowdTags(st, c.instituteId())) {
                List<String> ids = new ArrayList<>();
                for (JsonObject page : pages(st, c.instituteId())) {
                    if (same(page, "tagId", tag)) {
                        ids.add(page.get("serviceId").getAsString());
                    }
                }
                JsonObject bean = tag.deepCopy();
                bean.addProperty("serviceIds", String.join(",", ids));
                tags.add(bean);
            }
            return tags;
        });
        s.route("doctor/servicepage/pageProductTags", c -> {
            JsonArray tags = new JsonArray();
            for (JsonObject tag : crowdTags(st, c.instituteId())) {
                if (pages(st, c.instituteId()).stream().anyMatch(p -> same(p, "tagId", tag))) {
                    tags.add(tag);
                }
            }
            return tags;
        });
        // the packages to recommend, by tag and keyword
        s.route("doctor/servicepage/list", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject page : pages(st, c.instituteId())) {
                String text = page.get("pageName").getAsString() + page.get("productDesc").getAsString();
                if ((c.str("tagId").isEmpty() || c.str("tagId").equals(page.get("tagId").getAsString()))
                        && text.contains(c.str("keyWord"))) {
                    JsonObject info = new JsonObject();
                    info.add("serviceId", page.get("serviceId"));
                    info.add("name", page.get("pageName"));
                    info.addProperty("price", page.get("price").getAsString());
                    info.add("costRatio", page.get("costRatio"));
                    info.add("productDesc", page.get("productDesc"));
                    info.add("productType", page.get("productType"));
                    info.add("imgUrl", page.get("pageImgUrl"));
                    info.add("tagShortName", tag(st, page).get("shortName"));
                    list.add(info);
                }
            }
            return list;
        });
        // "007": a resident of the clinic has this ID card; data names the packages already signed
        s.route("doctor/servicepage/validateIdCard", c -> {
            checkIdCard(c.str("identityCard"));
            JsonObject resident = resident(st, c.instituteId(), "", c.str("identityCard"));
            if (resident == null) {
                return new JsonObject();
            }
            throw new StubServer.ApiError("007", "该居民已建档", known(st, resident));
        });
        s.route("doctor/patientInfo/isValidDatePatientInfo", c -> {
            checkIdCard(c.str("identityCard"));
            if (!c.str("telphone").matches("1\\d{10}")) {
                throw Call.fail("手机号格式不正确");
            }
            JsonObject resident = resident(st, c.instituteId(), "", c.str("identityCard"));
            if (resident == null) {
                return new JsonObject();
            }
            if (!resident.get("telphone").getAsString().isEmpty() && !resident.get("telphone").getAsString().equals(c.str("telphone"))) {
                throw Call.fail("手机号与居民档案不一致");
            }
            return known(st, resident);
        });
        s.route("doctor/patientInfo/info", c -> patient(st, c));
        s.route("doctor/servicepage/familySign", c -> familySign(s, c));
        s.route("doctor/servicepage/removeSign", c -> {
            JsonObject doctor = c.doctor();
            int removed = 0;
            for (JsonElement e : members(c)) {
                JsonObject member = e.getAsJsonObject();
                for (String serviceId : ids(member)) {
                    List<JsonObject> signs = st.where("signs", g -> active(g)
                            && g.get("patientId").getAsString().equals(text(member, "patientId"))
                            && g.get("serviceId").getAsString().equals(serviceId));
                    if (signs.isEmpty()) {
                        throw Call.fail(text(member, "patientName") + "未签约该服务包");
                    }
                    signs.get(0).addProperty("delFlag", 1);
                    signs.get(0).addProperty("removeTime", LocalDateTime.now().format(TIME));
                    signs.get(0).add("removeDoctorId", doctor.get("doctorId"));
                    signs.get(0).addProperty("removeImgUrl", c.str("imgUrl"));
                    signs.get(0).addProperty("removeAutograph", c.str("doctorAutograph"));
                    refresh(st, st.find("patients", "patientId", text(member, "patientId")));
                    removed++;
                }
            }
            if (removed == 0) {
                throw Call.fail("请选择服务");
            }
            return null;
        });
        // the protocols the resident signed, newest first, with the photos and the signature
        s.route("doctor/servicepage/getPatientProtocol", c -> {
            JsonArray protocols = new JsonArray();
            List<JsonObject> groups = st.where("signGroups", g -> g.get("patientIds").getAsJsonArray().contains(new JsonPrimitive(c.str("patientId"))));
            for (int i = groups.size() - 1; i >= 0; i--) {
                JsonObject protocol = new JsonObject();
                protocol.add("content", groups.get(i).get("content"));
                protocol.add("signImgUrl", groups.get(i).get("signImgUrl"));
                protocols.add(protocol);
            }
            return protocols;
        });
        // the resident's family as signed together with the resident, each with the packages still signed
        s.route("doctor/servicepage/familySignServicePage", c -> {
            JsonObject resident = patient(st, c);
            Map<String, String> relations = new LinkedHashMap<>();
            for (JsonObject sign : signs(st, resident)) {
                for (JsonObject g : st.where("signs", g -> active(g) && same(g, "groupId", sign))) {
                    relations.putIfAbsent(g.get("patientId").getAsString(), g.get("relation").getAsString());
                }
            }
            JsonArray family = new JsonArray();
            for (Map.Entry<String, String> e : relations.entrySet()) {
                JsonObject member = st.find("patients", "patientId", e.getKey());
                JsonObject bean = new JsonObject();
                bean.addProperty("patientId", e.getKey());
                bean.add("patientName", member.get("name"));
                bean.add("identityCard", member.get("identityCard"));
                bean.add("telphone", member.get("telphone"));
                bean.addProperty("relation", e.getValue());
                JsonArray pages = new JsonArray();
                for (JsonObject sign : signs(st, member)) {
                    pages.add(page(st, sign).deepCopy());
                }
                bean.add("familyServicePages", pages);
                family.add(bean);
            }
            return family;
        });
        s.route("doctor/servicepage/patientServices", c -> {
            JsonArray services = new JsonArray();
            for (JsonObject sign : signs(st, patient(st, c))) {
                JsonObject page = page(st, sign);
                JsonObject bean = new JsonObject();
                bean.add("serviceName", page.get("pageName"));
                bean.addProperty("price", page.get("price").getAsString());
                bean.add("imgUrl", page.get("pageImgUrl"));
                bean.add("serviceEndTime", sign.get("endTime"));
                bean.add("serviceItems", StubServer.array(ServiceManagerApi.items(st, page)));
                services.add(bean);
            }
            JsonObject info = new JsonObject();
            info.add("servicePages", services);
            return info;
        });
    }

    /**
     * Signs each member to the packages ticked for them: new residents get a record, every member
     * gets one signing a package. Members without the app get a QR code to confirm with; "007"
     * when a member already had a record.
     */
    static JsonElement familySign(StubServer s, Call c) {
        Store st = s.store;
        JsonObject doctor = c.doctor();
        int institute = c.instituteId();
        JsonArray members = members(c);
        for (JsonElement e : members) {
            JsonObject member = e.getAsJsonObject();
            checkIdCard(text(member, "identityCard"));
            if (ids(member).isEmpty()) {
                throw Call.fail(text(member, "patientName") + "未选择服务包");
            }
            JsonObject resident = resident(st, institute, text(member, "patientId"), text(member, "identityCard"));
            for (String serviceId : ids(member)) {
                JsonObject page = st.find("servicePages", "serviceId", serviceId);
                if (page == null || page.get("instituteId").getAsInt() != institute) {
                    throw Call.fail("服务包不存在");
                }
                if (resident != null && signs(st, resident).stream().anyMatch(g -> g.get("serviceId").getAsString().equals(serviceId))) {
                    throw Call.fail(text(member, "patientName") + "已签约" + page.get("pageName").getAsString());
                }
            }
        }
        int groupId = st.nextId();
        String now = LocalDateTime.now().format(TIME);
        JsonArray patientIds = new JsonArray();
        List<String> known = new ArrayList<>();
        JsonArray codes = new JsonArray();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < members.size(); i++) {
            JsonObject member = members.get(i).getAsJsonObject();
            JsonObject resident = resident(st, institute, text(member, "patientId"), text(member, "identityCard"));
            if (resident != null) {
                known.add(resident.get("name").getAsString());
            } else {
                resident = newResident(st, member, doctor, institute, now);
            }
            String relation = i == 0 ? "户主" : text(member, "relation");
            List<String> names = new ArrayList<>();
            for (String serviceId : ids(member)) {
                JsonObject sign = sign(st, doctor, institute, resident, serviceId, groupId, relation, now);
                sign.addProperty("tagIds", text(member, "tagIds"));
                sign.addProperty("imgUrl", c.str("imgUrl"));
                sign.addProperty("doctorAutograph", c.str("doctorAutograph"));
                names.add(page(st, sign).get("pageName").getAsString());
            }
            refresh(st, resident);
            patientIds.add(resident.get("patientId").getAsString());
            rows.append(row(resident, relation, names));
            if (resident.get("isRegist").getAsInt() != 1) {
                JsonObject code = new JsonObject();
                code.add("patientName", resident.get("name"));
                code.add("telphone", resident.get("telphone"));
                code.addProperty("ticket", qrCode(s, "signConfirm:" + groupId + ":" + resident.get("patientId").getAsString()));
                codes.add(code);
            }
        }
        JsonObject group = group(st, groupId, patientIds, rows, doctor, institute, now);
        List<String> images = new ArrayList<>();
        for (String url : new String[]{c.str("imgUrl"), c.str("doctorAutograph")}) {
            if (!url.isEmpty()) {
                images.add(url);
            }
        }
        group.addProperty("signImgUrl", String.join(",", images));
        if (!known.isEmpty()) {
            throw new StubServer.ApiError("007", String.join("、", known) + "已建档,签约已加入其档案", codes);
        }
        return codes;
    }

    /** The members sent as {"members": "<JSON array>"}, itself sent as text. */
    static JsonArray members(Call c) {
        JsonElement members = JsonParser.parseString(c.str("members")).getAsJsonObject().get("members");
        return (members.isJsonPrimitive() ? JsonParser.parseString(members.getAsString()) : members).getAsJsonArray();
    }

    /** The service ids ticked for a member, sent joined with ";". */
    static List<String> ids(JsonObject member) {
        List<String> ids = new ArrayList<>();
        for (String id : text(member, "serviceIds").split(";")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean same(JsonObject a, String key, JsonObject b) {
        return a.get(key).getAsString().equals(b.get(key).getAsString());
    }

    static boolean active(JsonObject sign) {
        return sign.get("delFlag").getAsInt() == 0;
    }

    /** The birthday the ID card holds; "001" when it is no ID card number. */
    static LocalDate checkIdCard(String card) {
        try {
            if (card.matches("\\d{17}[\\dXx]|\\d{15}")) {
                String birth = card.length() == 18 ? card.substring(6, 14) : "19" + card.substring(6, 12);
                return LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
            }
        } catch (java.time.format.DateTimeParseException e) {
            // not a date: no ID card either
        }
        throw Call.fail("身份证号不正确");
    }

    static List<JsonObject> pages(Store st, int institute) {
        return st.where("servicePages", p -> p.get("instituteId").getAsInt() == institute && p.get("status").getAsInt() == 1);
    }

    static List<JsonObject> crowdTags(Store st, int institute) {
        return st.where("tags", t -> t.has("tagType") && t.get("tagType").getAsInt() == 3 && t.get("instituteId").getAsInt() == institute);
    }

    static JsonObject tag(Store st, JsonObject page) {
        return st.find("tags", "tagId", page.get("tagId").getAsString());
    }

    static JsonObject page(Store st, JsonObject sign) {
        return st.find("servicePages", "serviceId", sign.get("serviceId").getAsString());
    }

    /** The clinic's resident by id, else by ID card; null when there is none. */
    static JsonObject resident(Store st, int institute, String patientId, String identityCard) {
        for (JsonObject p : st.where("patients", p -> p.get("instituteId").getAsInt() == institute)) {
            if (patientId.isEmpty() ? p.get("identityCard").getAsString().equalsIgnoreCase(identityCard)
                    : p.get("patientId").getAsString().equals(patientId)) {
                return p;
            }
        }
        return null;
    }

    static JsonObject patient(Store st, Call c) {
        JsonObject resident = resident(st, c.instituteId(), c.str("patientId"), "");
        if (c.str("patientId").isEmpty() || resident == null) {
            throw Call.fail("居民不存在");
        }
        return resident;
    }

    /** The resident's packages still signed. */
    static List<JsonObject> signs(Store st, JsonObject resident) {
        return st.where("signs", g -> active(g) && same(g, "patientId", resident));
    }

    static JsonObject known(Store st, JsonObject resident) {
        List<String> ids = new ArrayList<>();
        for (JsonObject sign : signs(st, resident)) {
            ids.add(sign.get("serviceId").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("patientId", resident.get("patientId").getAsString());
        data.addProperty("serviceIds", String.join(",", ids));
        return data;
    }

    /** The protocol of a family's signing, kept for the residents in it; the head of the family comes first. */
    static JsonObject group(Store st, int groupId, JsonArray patientIds, CharSequence rows, JsonObject doctor, int institute, String now) {
        JsonObject head = st.find("patients", "patientId", patientIds.get(0).getAsString());
        JsonObject group = new JsonObject();
        group.addProperty("groupId", groupId);
        group.add("patientIds", patientIds);
        group.addProperty("signTime", now);
        group.addProperty("content", "<h3 style=\"text-align:center\">家庭医生签约服务协议</h3>"
                + "<p>甲方（签约机构）：" + st.find("institutes", "instituteId", String.valueOf(institute)).get("instituteName").getAsString() + "</p>"
                + "<p>家庭医生：" + doctor.get("name").getAsString() + "　联系电话：" + doctor.get("account").getAsString() + "</p>"
                + "<p>乙方（签约联系人）：" + head.get("name").getAsString() + "　联系电话：" + head.get("telphone").getAsString() + "</p>"
                + "<table border=\"1\"><tr><th>姓名</th><th>身份证号</th><th>关系</th><th>签约服务</th></tr>" + rows + "</table>"
                + "<p>签约时间：" + now + "</p>");
        group.addProperty("signImgUrl", "");
        st.list("signGroups").add(group);
        return group;
    }

    /** A member's row in the protocol's table: name, ID card, relation, packages. */
    static String row(JsonObject resident, String relation, List<String> names) {
        return "<tr><td>" + resident.get("name").getAsString() + "</td><td>" + resident.get("identityCard").getAsString()
                + "</td><td>" + relation + "</td><td>" + String.join(",", names) + "</td></tr>";
    }

    /** A signing of the resident to the package from now, for the package's term. */
    static JsonObject sign(Store st, JsonObject doctor, int institute, JsonObject resident, String serviceId, int groupId, String relation, String now) {
        JsonObject page = st.find("servicePages", "serviceId", serviceId);
        LocalDateTime start = LocalDateTime.parse(now, TIME);
        int term = page.get("termNum").getAsInt();
        String unit = page.get("termUnit").getAsString();
        JsonObject sign = new JsonObject();
        sign.addProperty("signId", st.nextId());
        sign.addProperty("groupId", groupId);
        sign.add("patientId", resident.get("patientId"));
        sign.addProperty("serviceId", serviceId);
        sign.addProperty("relation", relation);
        sign.add("doctorId", doctor.get("doctorId"));
        sign.addProperty("instituteId", institute);
        sign.addProperty("signTime", now);
        sign.addProperty("endTime", ("年".equals(unit) ? start.plusYears(term) : "月".equals(unit) ? start.plusMonths(term) : start.plusDays(term)).format(TIME));
        sign.addProperty("delFlag", 0);
        st.list("signs").add(sign);
        return sign;
    }

    /** The resident's cached signing state (the residents' list shows and filters by it), from the signings in force. */
    static void refresh(Store st, JsonObject resident) {
        List<String> names = new ArrayList<>();
        JsonArray serviceIds = new JsonArray();
        for (JsonObject sign : signs(st, resident)) {
            names.add(page(st, sign).get("pageName").getAsString());
            serviceIds.add(sign.get("serviceId").getAsString());
        }
        resident.addProperty("hasSign", names.isEmpty() ? "0" : "1");
        resident.addProperty("serviceNames", String.join(",", names));
        resident.add("serviceIds", serviceIds);
    }

    /** A record for a new resident, with sex, birthday and age read from the ID card. */
    static JsonObject newResident(Store st, JsonObject member, JsonObject doctor, int institute, String now) {
        String card = text(member, "identityCard");
        LocalDate birthday = checkIdCard(card);
        int id = st.nextId();
        JsonObject p = new JsonObject();
        p.addProperty("patientId", id);
        p.addProperty("instituteId", institute);
        p.add("doctorId", doctor.get("doctorId"));
        p.addProperty("name", text(member, "patientName"));
        p.addProperty("patientName", text(member, "patientName"));
        p.addProperty("sexy", (card.charAt(card.length() == 18 ? 16 : 14) - '0') % 2 == 1 ? "男" : "女");
        p.addProperty("age", java.time.Period.between(birthday, LocalDate.now()).getYears());
        p.addProperty("birthday", birthday.toString());
        p.addProperty("telphone", text(member, "telphone"));
        p.addProperty("identityCard", card);
        p.addProperty("code", String.format("P%04d", id));
        p.addProperty("hxId", "p" + id);
        for (String key : new String[]{"headImgUrl", "portrait", "medicareCard", "hisDrugAllergy", "remark", "familyId",
                "relation", "groupName", "initialLetter"}) {
            p.addProperty(key, "");
        }
        p.addProperty("isRegist", 0);
        p.addProperty("isDoctor", 0);
        p.add("labelArray", new JsonArray());
        p.addProperty("localAddr", text(member, "localAddr"));
        p.addProperty("telphoneUrgent", text(member, "telphoneUrgent"));
        p.addProperty("startTime", now);
        st.list("patients").add(p);
        return p;
    }

    /** A QR code of the text, stored as a PNG; answers its URL. */
    static String qrCode(StubServer s, String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return s.saveFile("qrcode.png", out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
