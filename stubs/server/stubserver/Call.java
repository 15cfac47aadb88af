// Part of the backend stand-in (see StubServer): one request, with its body read leniently.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Call {
    final StubServer server;
    final JsonObject body;
    final Multipart multipart;

    Call(StubServer server, JsonObject body, Multipart multipart) {
        this.server = server;
        this.body = body;
        this.multipart = multipart;
    }

    /** A value as text; numbers sent as 5, "5" or 5.0 all read "5"; absent reads "". */
    String str(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (!e.isJsonPrimitive()) {
            return e.toString();
        }
        String s = e.getAsString().trim();
        return s.matches("-?\\d+\\.0+") ? s.substring(0, s.indexOf('.')) : s;
    }

    int num(String key, int def) {
        try {
            return (int) Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The logged-in doctor named by tokenId; "004" when there is none. */
    JsonObject doctor() {
        JsonObject doctor = server.store.doctorByToken(str("tokenId"));
        if (doctor == null) {
            throw new StubServer.ApiError("004", "登录失效,请重新登录");
        }
        return doctor;
    }

    /** The institute the call names, else the doctor's own. */
    int instituteId() {
        int id = num("instituteId", -1);
        return id > 0 ? id : doctor().get("instituteId").getAsInt();
    }

    static StubServer.ApiError fail(String message) {
        return new StubServer.ApiError("001", message);
    }
}
