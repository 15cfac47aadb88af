// Part of the backend stand-in (see StubServer): the clinic's measuring devices, each bound to one
// member (doctor) of an institute or free; an administrator (doctorType 5) binds them for any member,
// other doctors for themselves only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class DeviceApi {

    static void register(StubServer s) {
        Store st = s.store;
        // the institute's devices for its administrator, else the doctor's own
        s.route("doctor/doctorInfo/doctorDeviceList", c -> {
            JsonObject m = ClinicApi.member(st, c.doctor(), c.instituteId());
            JsonArray list = new JsonArray();
            for (JsonObject d : st.where("devices", d -> d.get("instituteId").getAsInt() == m.get("instituteId").getAsInt()
                    && (admin(m) || d.get("memberId").getAsString().equals(c.doctor().get("doctorId").getAsString())))) {
                list.add(detail(st, d));
            }
            return list;
        });
        s.route("doctor/doctorInfo/doctorDeviceDetail", c -> detail(st, device(st, c, c.body.has("deviceId") ? "deviceId" : "deviceCode")));
        s.route("doctor/doctorInfo/doctorDeviceBind", c -> {
            JsonObject m = ClinicApi.member(st, c.doctor(), c.instituteId());
            JsonObject d = device(st, c, "deviceCode");
            String self = c.doctor().get("doctorId").getAsString();
            if (st.where("doctorInstitutes", o -> o.get("doctorId").getAsString().equals(c.str("userId"))
                    && o.get("instituteId").getAsInt() == m.get("instituteId").getAsInt()).isEmpty()) {
                throw Call.fail("请选择绑定医生");
            }
            if (!admin(m) && !c.str("userId").equals(self)) {
                throw Call.fail("仅机构管理员可为其他医生绑定设备");
            }
            if (!admin(m) && !d.get("memberId").getAsString().isEmpty() && !d.get("memberId").getAsString().equals(self)) {
                throw Call.fail("该设备已被其他医生绑定");
            }
            d.addProperty("memberId", c.str("userId"));
            d.addProperty("instituteId", m.get("instituteId").getAsInt());
            if (!c.str("deviceName").isEmpty()) {
                d.addProperty("deviceName", c.str("deviceName"));
            }
            d.addProperty("desc", c.str("deviceDesc"));
            return null;
        });
        s.route("doctor/doctorInfo/doctorDeviceRelieveBind", c -> {
            JsonObject m = ClinicApi.member(st, c.doctor(), c.instituteId());
            JsonObject d = device(st, c, "deviceCode");
            if (d.get("memberId").getAsString().isEmpty()) {
                throw Call.fail("该设备未绑定");
            }
            if (!admin(m) && !d.get("memberId").getAsString().equals(c.doctor().get("doctorId").getAsString())) {
                throw Call.fail("仅机构管理员可解绑其他医生的设备");
            }
            d.addProperty("memberId", "");
            d.addProperty("instituteId", 0);
            return null;
        });
    }

    static boolean admin(JsonObject member) {
        return member.get("doctorType").getAsInt() == 5;
    }

    /** The device the call names by key; one bound in another institute is not the caller's to see. */
    static JsonObject device(Store st, Call c, String key) {
        JsonObject d = c.str(key).isEmpty() ? null : st.find("devices", key, c.str(key));
        if (d == null) {
            throw Call.fail("设备不存在");
        }
        int institute = d.get("instituteId").getAsInt();
        if (institute != 0 && institute != ClinicApi.member(st, c.doctor(), c.instituteId()).get("instituteId").getAsInt()) {
            throw Call.fail("该设备已被其他机构绑定");
        }
        return d;
    }

    /** The device as the app reads it: patientId is the bound member's id, userName the member's name. */
    static JsonObject detail(Store st, JsonObject d) {
        JsonObject doctor = st.find("doctors", "doctorId", d.get("memberId").getAsString());
        JsonObject item = new JsonObject();
        for (String key : new String[]{"deviceId", "deviceCode", "deviceName", "desc"}) {
            item.addProperty(key, d.get(key).getAsString());
        }
        item.addProperty("patientId", d.get("memberId").getAsString());
        item.addProperty("userName", doctor == null ? "" : doctor.get("name").getAsString());
        return item;
    }
}
