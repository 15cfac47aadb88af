// Part of the backend stand-in (see StubServer): messages, the replies others made to the doctor's comments
// (the garden's comments addressed to this doctor, kept by GardenApi).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class MessageApi {

    static void register(StubServer s) {
        Store st = s.store;
        // newest first, a page at a time; a reply listed once counts as read from then on
        s.route("doctor/garden/getDoctorCommentList", c -> {
            String doctorId = c.doctor().get("doctorId").getAsString();
            List<JsonObject> replies = st.where("gardenComments", r -> r.get("toDoctorId").getAsString().equals(doctorId));
            replies.sort(Comparator.comparing((JsonObject r) -> r.get("createTime").getAsString()).reversed());
            JsonArray records = new JsonArray();
            for (JsonElement e : HomeApi.page(c, replies)) {
                JsonObject r = e.getAsJsonObject();
                JsonObject mine = r.has("replyCommentId") ? st.find("gardenComments", "commentId", r.get("replyCommentId").getAsString()) : null;
                JsonObject bean = new JsonObject();
                bean.add("commentId", r.get("commentId"));
                bean.add("articleId", r.get("articleId"));
                bean.addProperty("type", r.has("type") ? r.get("type").getAsInt() : 0);
                bean.add("commentUserName", r.get("fromName"));
                bean.addProperty("commentUserPortrait", "");
                bean.add("content", r.get("content"));
                bean.add("imgUrl", r.get("imgUrl"));
                bean.addProperty("show", r.has("show") ? r.get("show").getAsInt() : 1);
                bean.addProperty("replyCommentContent", mine == null ? "" : mine.get("content").getAsString());
                bean.addProperty("replyCommentImgUrl", mine == null ? "" : mine.get("imgUrl").getAsString());
                bean.addProperty("replyCommentShow", mine == null || !mine.has("show") ? 1 : mine.get("show").getAsInt());
                bean.add("replyUserIsRead", r.get("read"));
                bean.add("commentTime", r.get("createTime"));
                records.add(bean);
                r.addProperty("read", 1);
            }
            JsonObject reply = new JsonObject();
            reply.add("records", records);
            reply.addProperty("total", replies.size());
            return reply;
        });
    }
}
