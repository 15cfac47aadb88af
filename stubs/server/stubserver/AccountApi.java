// Part of the backend stand-in (see StubServer): accounts, SMS codes, registration, areas, versions.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Random;

class AccountApi {

    static void register(StubServer s) {
        Store st = s.store;
        s.open("sms/send", c -> {
            // Draws a code from 0 to 999999 and zero-pads it to six digits (42 becomes "000042"),
            // then keeps it per phone for checkCode and prints it to standard output; in this stub
            // no text message is sent.
            String code = String.format("%06d", new Random().nextInt(1000000));
            st.smsCodes.put(c.str("phone"), code);
            System.out.println("[sms] to " + c.str("phone") + ": " + code);
            return null;
        });
        s.open("sms/verify", c -> {
            checkCode(st, c.str("phone"), c.str("securityCode"));
            return null;
        });
        s.open("doctor/login", c -> {
            JsonObject doctor = st.find("doctors", "account", c.str("account"));
            if (doctor == null) {
                throw Call.fail("账号不存在");
            }
            if (!c.str("securityCode").isEmpty()) {
                checkCode(st, c.str("account"), c.str("securityCode"));
            } else if (!doctor.get("password").getAsString().equals(c.str("password"))) {
                throw Call.fail("密码错误");
            }
            JsonObject data = doctor.deepCopy();
            data.remove("password");
            data.remove("account");
            data.addProperty("tokenId", st.login(doctor));
            data.addProperty("qcodeInfo", ClinicApi.doctorQr(s, doctor.get("doctorId").getAsString()));
            JsonObject institute = st.find("institutes", "instituteId", doctor.get("instituteId").getAsString());
            data.addProperty("instituteName", institute.get("instituteName").getAsString());
            return data;
        });
        s.open("doctor/registrationVerification", c -> {
            if (st.find("doctors", "account", c.str("telphone")) != null
                    || st.find("applications", "telphone", c.str("telphone")) != null) {
                throw Call.fail("该手机号已注册");
            }
            return null;
        });
        s.open("doctor/applicationRegisteration", c -> {
            JsonObject application = c.body.deepCopy();
            application.addProperty("password", Store.hash(c.str("password")));
            application.addProperty("doctorId", st.nextId());
            application.addProperty("status", 0);
            // the clinic named, by its id (a later renaming keeps the request with it)
            JsonObject institute = st.find("institutes", "instituteName", c.str("clinic"));
            application.addProperty("instituteId", institute == null ? 0 : institute.get("instituteId").getAsInt());
            st.list("applications").add(application);
            return null;
        });
        s.open("sys/app/getAreasByParentId", c ->
                StubServer.array(st.where("areas", a -> a.get("parentId").getAsString().equals(c.str("areaId")))));
        s.open("doctor/forgetPassWord", c -> {
            checkCode(st, c.str("mobile"), c.str("securityCode"));
            JsonObject doctor = st.find("doctors", "account", c.str("mobile"));
            if (doctor == null) {
                throw Call.fail("账号不存在");
            }
            doctor.addProperty("password", Store.hash(c.str("password")));
            return null;
        });
        s.route("doctor/userAccount/codeLogin", c -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("bizId", c.str("bizId"));
            answer.addProperty("allowLogin", c.num("allowLogin", 1));
            answer.addProperty("doctorId", c.doctor().get("doctorId").getAsInt());
            st.list("scanLogins").add(answer);
            return null;
        });
        s.open("sys/app/validateVersion", c -> {
            // the newest released version, an upgrade when it is above the app's own
            JsonObject latest = st.where("versions", v -> true).stream()
                    .max(Comparator.comparingInt(v -> v.get("versionCode").getAsInt())).get().deepCopy();
            latest.addProperty("isUpgrade", latest.get("versionCode").getAsInt() > c.num("currentVersion", 0) ? 1 : 0);
            // a release published with no package URL gets its package served by GET (a placeholder file: no build of the app here)
            if (latest.get("isUpgrade").getAsInt() == 1 && (!latest.has("url") || latest.get("url").getAsString().isEmpty())) {
                String name = "doctorV" + latest.get("versionName").getAsString() + ".apk";
                s.files.putIfAbsent(name, ("package " + latest.get("versionName").getAsString()).getBytes(StandardCharsets.UTF_8));
                latest.addProperty("url", "http://127.0.0.1:" + s.port() + "/files/" + name);
            }
            return latest;
        });
    }

    static void checkCode(Store st, String phone, String code) {
        if (code.isEmpty() || !code.equals(st.smsCodes.get(phone))) {
            throw Call.fail("验证码错误");
        }
    }
}
