// Part of the backend stand-in (see StubServer): the doctor's own account under "mine": password,
// bound phone, feedback.
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class MineApi {

    static void register(StubServer s) {
        Store st = s.store;
        // both passwords come hashed as the login sends them; the new one replaces the stored one
        s.route("doctor/updatePassWord", c -> {
            JsonObject doctor = c.doctor();
            if (!doctor.get("password").getAsString().equals(c.str("password"))) {
                throw Call.fail("原密码错误");
            }
            doctor.addProperty("password", c.str("newpassword"));
            return null;
        });
        // the new phone, proved by the code sent to it, becomes the login account
        s.route("doctor/updateAccount", c -> {
            JsonObject doctor = c.doctor();
            AccountApi.checkCode(st, c.str("telphone"), c.str("securityCode"));
            JsonObject other = st.find("doctors", "account", c.str("telphone"));
            if (other != null && other != doctor) {
                throw Call.fail("该手机号已注册");
            }
            doctor.addProperty("account", c.str("telphone"));
            return null;
        });
        s.route("doctor/feedback/submit", c -> {
            if (c.str("content").isEmpty()) {
                throw Call.fail("请输入您的意见或问题");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("feedbackId", st.nextId());
            feedback.addProperty("doctorId", c.doctor().get("doctorId").getAsInt());
            feedback.addProperty("appSysType", c.num("appSysType", 0));
            feedback.addProperty("content", c.str("content"));
            feedback.addProperty("picUrl", c.str("picUrl"));
            feedback.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            st.list("feedbacks").add(feedback);
            return null;
        });
    }
}
