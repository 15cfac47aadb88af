// Part of the backend stand-in (see StubServer): messages, the replies others made to the doctor's comments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class MessageApi {

    static void register(StubServer s) {
        Store st = s.store;
        // newest first, a page at a time; a reply listed once counts as read from then on
        s.route("doctor/garden/getDoctorCommentList", c -> {
            String doctorId = c.doctor().get("doctorId").getAsString();
            List<JsonObject> replies = st.where("messageComments", r -> r.get("replyDoctorId").getAsString().equals(doctorId));
            replies.sort(Comparator.comparing((JsonObject r) -> r.get("commentTime").getAsString()).reversed());
            JsonArray page = HomeApi.page(c, replies);
            JsonObject reply = new JsonObject();
            reply.add("records", page.deepCopy());
            reply.addProperty("total", replies.size());
            page.forEach(r -> r.getAsJsonObject().addProperty("replyUserIsRead", 1));
            return reply;
        });
    }
}
