// Part of the backend stand-in (see StubServer): the doctor's profile and institutes, the clinic's
// information, its members and join requests, the doctor's contract; QR codes drawn with zxing.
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class ClinicApi {
    static final String PAGE = "https://portal.doctorapp.example/app/page/";

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/doctorInfo/getInfo", c -> doctorInfo(s, c.doctor(), member(st, c.doctor(), c.instituteId())));
        s.route("doctor/doctorInfo/updateDoctorInfo", c -> {
            JsonObject doctor = c.str("doctorId").isEmpty() ? c.doctor() : st.find("doctors", "doctorId", c.str("doctorId"));
            if (doctor == null) {
                throw Call.fail("医生不存在");
            }
            if (doctor != c.doctor()) {
                member(st, doctor, admin(st, c).get("instituteId").getAsInt());
            }
            if (c.body.has("name") && c.str("name").isEmpty()) {
                throw Call.fail("请输入姓名");
            }
            if (c.body.has("age") && !c.str("age").matches("\\d{1,3}")) {
                throw Call.fail("请输入正确的年龄");
            }
            for (String key : new String[]{"portrait", "ranks", "name", "telphone", "autographUrl"}) {
                if (c.body.has(key)) {
                    doctor.addProperty(key, c.str(key));
                }
            }
            if (c.body.has("introduction")) {
                doctor.addProperty("desc", c.str("introduction"));
            }
            if (c.body.has("sex")) {
                doctor.addProperty("sex", c.num("sex", 2));
            }
            if (c.body.has("age")) {
                doctor.addProperty("age", c.num("age", 0));
            }
            return null;
        });
        s.route("doctor/doctorInfo/getDoctorInstitutions", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : st.where("doctorInstitutes", m -> same(m, "doctorId", c.doctor()))) {
                JsonObject item = new JsonObject();
                item.addProperty("instituteId", m.get("instituteId").getAsInt());
                item.addProperty("instituteName", instituteName(st, m.get("instituteId").getAsInt()));
                item.addProperty("doctorType", m.get("doctorType").getAsInt());
                list.add(item);
            }
            return list;
        });

        s.route("doctor/clinic/getClinicInfo", c -> {
            int id = member(st, c.doctor(), c.instituteId()).get("instituteId").getAsInt();
            JsonObject info = clinic(st, id).deepCopy();
            info.addProperty("name", instituteName(st, id));
            info.addProperty("qrCodeUrl", qr(s, "clinic_" + id, PAGE + "clinic.html?instituteId=" + id));
            return info;
        });
        s.route("doctor/clinic/updateClinicInfo", c -> {
            JsonObject m = admin(st, c);
            int id = m.get("instituteId").getAsInt();
            if (c.body.has("name")) {
                if (c.str("name").isEmpty()) {
                    throw Call.fail("请输入名称");
                }
                st.find("institutes", "instituteId", String.valueOf(id)).addProperty("instituteName", c.str("name"));
            }
            JsonObject clinic = clinic(st, id);
            if (c.body.has("institutionTagId")) {
                List<String> ids = Arrays.asList(c.str("institutionTagId").split(","));
                StringBuilder names = new StringBuilder();
                for (String tagId : c.str("institutionTagId").isEmpty() ? Arrays.<String>asList() : ids) {
                    JsonObject tag = st.find("tags", "tagId", tagId);
                    if (tag == null || tag.get("instituteId").getAsInt() != id) {
                        throw Call.fail("标签不存在");
                    }
                    names.append(names.length() == 0 ? "" : ",").append(tag.get("name").getAsString());
                }
                clinic.addProperty("institutionTagId", c.str("institutionTagId"));
                clinic.addProperty("institutionTagName", names.toString());
            }
            for (String key : new String[]{"portrait", "phone", "addr", "about"}) {
                if (c.body.has(key)) {
                    clinic.addProperty(key, c.str(key));
                }
            }
            return null;
        });
        s.route("doctor/clinic/getClinicDoctor", c -> {
            int id = member(st, c.doctor(), c.instituteId()).get("instituteId").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject m : st.where("doctorInstitutes", m -> m.get("instituteId").getAsInt() == id)) {
                list.add(doctorInfo(s, st.find("doctors", "doctorId", m.get("doctorId").getAsString()), m));
            }
            return list;
        });

        // join requests: the applications of doctor/applicationRegisteration to this clinic
        s.route("doctor/clinic/getAuditingDoctorCount", c -> new JsonPrimitive(
                applications(st, admin(st, c), a -> a.get("status").getAsInt() == 0).size()));
        s.route("doctor/clinic/getAuditingDoctors", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : applications(st, admin(st, c), a -> a.get("status").getAsInt() != 2)) {
                JsonObject item = new JsonObject();
                item.addProperty("doctorId", a.get("doctorId").getAsString());
                item.addProperty("name", a.get("name").getAsString());
                item.addProperty("phone", a.get("telphone").getAsString());
                item.addProperty("consent", a.get("status").getAsInt() == 1);
                list.add(item);
            }
            return list;
        });
        s.route("doctor/clinic/getAuditingDoctorDetail", c -> application(st, c).deepCopy());
        s.route("doctor/clinic/passAuditingDoctor", c -> {
            JsonObject a = application(st, c);
            if (a.get("status").getAsInt() != 0) {
                throw Call.fail("该申请已处理");
            }
            if (!c.str("status").matches("[12]")) {
                throw Call.fail("审核状态错误");
            }
            a.addProperty("status", c.num("status", 0));
            if (c.num("status", 0) == 1) {
                int id = admin(st, c).get("instituteId").getAsInt();
                JsonObject doctor = new JsonObject();
                doctor.add("doctorId", a.get("doctorId"));
                doctor.add("account", a.get("telphone"));
                for (String key : new String[]{"password", "name", "telphone", "ranks", "portrait"}) {
                    doctor.add(key, a.get(key));
                }
                doctor.addProperty("doctorType", 4);
                doctor.addProperty("instituteId", id);
                doctor.addProperty("hxUserId", "cd" + a.get("doctorId").getAsString());
                doctor.addProperty("hxPassWord", "hx" + a.get("doctorId").getAsString());
                st.list("doctors").add(doctor);
                JsonObject m = new JsonObject();
                m.add("doctorId", a.get("doctorId"));
                m.addProperty("instituteId", id);
                m.addProperty("doctorType", 4);
                st.list("doctorInstitutes").add(m);
            }
            return null;
        });

        s.route("doctor/account/getContractProgress", c -> {
            int id = c.instituteId();
            List<JsonObject> found = st.where("contracts", k -> same(k, "doctorId", c.doctor())
                    && k.get("instituteId").getAsInt() == id);
            JsonObject contract = found.isEmpty() ? new JsonObject() : found.get(0);
            double task = num(contract, "taskNum");
            double over = 0;
            JsonArray products = contract.has("productOuts") ? contract.getAsJsonArray("productOuts") : new JsonArray();
            for (JsonElement p : products) {
                over += p.getAsJsonObject().get("totalPrice").getAsDouble();
            }
            JsonObject info = new JsonObject();
            info.addProperty("taskNum", money(task));
            info.addProperty("overTaskNum", money(over));
            info.addProperty("lastTaskNum", money(Math.max(0, task - over)));
            info.addProperty("margin", money(num(contract, "margin")));
            info.addProperty("endDate", contract.has("endDate") ? contract.get("endDate").getAsString() : "");
            JsonArray outs = new JsonArray();
            for (JsonElement p : products) {
                JsonObject out = p.getAsJsonObject().deepCopy();
                out.addProperty("totalPrice", money(out.get("totalPrice").getAsDouble()));
                outs.add(out);
            }
            info.add("productOuts", outs);
            return info;
        });
    }

    /** The doctor's place in the institute; "001" when the doctor does not work there. */
    static JsonObject member(Store st, JsonObject doctor, int instituteId) {
        List<JsonObject> found = st.where("doctorInstitutes", m -> same(m, "doctorId", doctor)
                && m.get("instituteId").getAsInt() == instituteId);
        if (found.isEmpty()) {
            throw Call.fail("您不是该机构的成员");
        }
        return found.get(0);
    }

    /** The caller's place in the institute, when the caller administers it (doctorType 5). */
    static JsonObject admin(Store st, Call c) {
        JsonObject m = member(st, c.doctor(), c.instituteId());
        if (m.get("doctorType").getAsInt() != 5) {
            throw Call.fail("仅机构管理员可操作");
        }
        return m;
    }

    static List<JsonObject> applications(Store st, JsonObject admin, Predicate<JsonObject> test) {
        int id = admin.get("instituteId").getAsInt();
        return st.where("applications", a -> a.get("instituteId").getAsInt() == id && test.test(a));
    }

    static JsonObject application(Store st, Call c) {
        List<JsonObject> found = applications(st, admin(st, c), a -> a.get("doctorId").getAsString().equals(c.str("doctorId")));
        if (found.isEmpty()) {
            throw Call.fail("申请不存在");
        }
        return found.get(0);
    }

    static JsonObject doctorInfo(StubServer s, JsonObject doctor, JsonObject member) {
        Store st = s.store;
        String id = doctor.get("doctorId").getAsString();
        int instituteId = member.get("instituteId").getAsInt();
        JsonObject info = new JsonObject();
        for (String key : new String[]{"name", "portrait", "telphone", "ranks", "desc", "skilled"}) {
            info.addProperty(key, doctor.has(key) ? doctor.get(key).getAsString() : key.equals("telphone") ? doctor.get("account").getAsString() : "");
        }
        info.addProperty("age", doctor.has("age") ? doctor.get("age").getAsInt() : 0);
        info.addProperty("sex", doctor.has("sex") ? doctor.get("sex").getAsInt() : 2);
        info.addProperty("memberId", id);
        info.addProperty("doctorCode", String.format("YF%06d", Integer.parseInt(id)));
        info.addProperty("instituteId", String.valueOf(instituteId));
        info.addProperty("instituteName", instituteName(st, instituteId));
        info.addProperty("doctorType", member.get("doctorType").getAsInt());
        info.addProperty("followCount", st.where("patients", p -> p.get("instituteId").getAsInt() == instituteId
                && p.has("isFollow") && p.get("isFollow").getAsInt() == 1).size());
        info.addProperty("shareDoctor", PAGE + "doctor.html?doctorId=" + id);
        info.addProperty("qcodeInfo", doctorQr(s, id));
        return info;
    }

    /** The URL of the doctor's QR card image: his page's link. */
    static String doctorQr(StubServer s, String doctorId) {
        return qr(s, "doctor_" + doctorId, PAGE + "doctor.html?doctorId=" + doctorId);
    }

    static String instituteName(Store st, int id) {
        return st.find("institutes", "instituteId", String.valueOf(id)).get("instituteName").getAsString();
    }

    static JsonObject clinic(Store st, int id) {
        JsonObject clinic = st.find("clinics", "instituteId", String.valueOf(id));
        if (clinic == null) {
            clinic = new JsonObject();
            clinic.addProperty("instituteId", id);
            st.list("clinics").add(clinic);
        }
        return clinic;
    }

    static boolean same(JsonObject o, String key, JsonObject doctor) {
        return o.get(key).getAsInt() == doctor.get("doctorId").getAsInt();
    }

    static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    /** Draws the text as a QR code (PNG) and answers the URL it is served under. */
    static String qr(StubServer s, String name, String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            s.files.put("qr_" + name + ".png", png.toByteArray());
            return "http://127.0.0.1:" + s.port() + "/files/qr_" + name + ".png";
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
