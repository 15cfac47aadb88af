// Part of the backend stand-in (see StubServer): the knowledge garden. Labels form a tree (level 1 the
// roots, other levels the children of parentLabelId); an article carries its first label and the ids of
// its lower labels; likes, collections and comments are kept per doctor.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class GardenApi {

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/garden/getLabels", c -> {
            String parent = c.num("level", 1) == 1 ? "0" : c.str("parentLabelId");
            List<JsonObject> labels = st.where("gardenLabels", l -> l.get("parentLabelId").getAsString().equals(parent));
            labels.sort(Comparator.comparingInt(l -> l.get("sort").getAsInt()));
            return StubServer.array(labels);
        });
        s.route("doctor/garden/getArticles", c -> {
            String doctorId = c.doctor().get("doctorId").getAsString();
            List<String> forms = Arrays.asList(c.str("informationForm").split(","));
            List<JsonObject> articles = st.where("gardenArticles", a -> (c.str("windowRecommend").isEmpty()
                    || c.str("windowRecommend").equals(a.get("windowRecommend").getAsString()))
                    && (c.str("firstLabelId").isEmpty() || c.str("firstLabelId").equals(a.get("firstLabelId").getAsString()))
                    && (c.str("secondLabelId").isEmpty() || hasLabel(a, c.str("secondLabelId")))
                    && (c.str("threeLabelId").isEmpty() || Arrays.stream(c.str("threeLabelId").split(",")).anyMatch(id -> hasLabel(a, id)))
                    && (c.str("informationForm").isEmpty() || forms.contains(a.get("informationForm").getAsString()))
                    && a.get("articleTitle").getAsString().toLowerCase().contains(c.str("keyWord").toLowerCase()));
            articles.sort(Comparator.comparing((JsonObject a) -> a.get("updateDate").getAsString()).reversed());
            return articlePage(st, c, doctorId, articles);
        });
        // likeType 0 likes the article, 1 takes the like back
        s.route("doctor/garden/doctorLike", c -> {
            String doctorId = c.doctor().get("doctorId").getAsString();
            JsonObject article = article(st, c.str("articleId"));
            List<JsonObject> mine = st.where("gardenLikes", mineOf(doctorId, c.str("articleId")));
            boolean like = c.num("likeType", 0) == 0;
            if (like == !mine.isEmpty()) {
                throw Call.fail(like ? "您已点过赞" : "您还未点赞");
            }
            if (like) {
                JsonObject row = new JsonObject();
                row.addProperty("doctorId", Integer.parseInt(doctorId));
                row.add("articleId", article.get("articleId"));
                st.list("gardenLikes").add(row);
            } else {
                st.list("gardenLikes").remove(mine.get(0));
            }
            article.addProperty("likesNum", article.get("likesNum").getAsInt() + (like ? 1 : -1));
            return null;
        });
        s.route("doctor/garden/collection", c -> {
            String doctorId = c.doctor().get("doctorId").getAsString();
            JsonObject article = article(st, c.str("articleId"));
            if (!st.where("gardenCollections", mineOf(doctorId, c.str("articleId"))).isEmpty()) {
                throw Call.fail("您已收藏过该文章");
            }
            JsonObject row = new JsonObject();
            row.addProperty("doctorId", Integer.parseInt(doctorId));
            row.add("articleId", article.get("articleId"));
            row.addProperty("collectionDate", HomeApi.now());
            st.list("gardenCollections").add(row);
            return null;
        });
        // articleIds "1_2_3": all of them must be the doctor's collections, then all are removed
        s.route("doctor/garden/cancelCollection", c -> {
            String doctorId = c.doctor().get("doctorId").getAsString();
            JsonArray found = new JsonArray();
            for (String id : c.str("articleIds").split("_")) {
                List<JsonObject> mine = st.where("gardenCollections", mineOf(doctorId, id.trim()));
                if (mine.isEmpty()) {
                    throw Call.fail("收藏不存在");
                }
                found.add(mine.get(0));
            }
            found.forEach(st.list("gardenCollections")::remove);
            return null;
        });
        // the doctor's collected articles, newest collection first
        s.route("doctor/garden/collectionList", c -> {
            String doctorId = c.doctor().get("doctorId").getAsString();
            List<JsonObject> articles = st.where("gardenArticles", a -> collectionDate(st, doctorId, a) != null
                    && (c.str("labelId").isEmpty() || a.get("firstLabelId").getAsString().equals(c.str("labelId")) || hasLabel(a, c.str("labelId"))));
            articles.sort(Comparator.comparing((JsonObject a) -> collectionDate(st, doctorId, a)).reversed());
            return articlePage(st, c, doctorId, articles);
        });
        // a comment on the article, or with commentId a reply to that comment; text, with one image url or none
        s.route("doctor/garden/doctorComment", c -> {
            JsonObject doctor = c.doctor();
            if (c.str("content").isEmpty()) {
                throw Call.fail("评论内容不能为空");
            }
            JsonObject replied = c.str("commentId").isEmpty() ? null : st.find("gardenComments", "commentId", c.str("commentId"));
            if (!c.str("commentId").isEmpty() && replied == null) {
                throw Call.fail("评论不存在");
            }
            JsonObject article = article(st, c.str("articleId").isEmpty() ? replied.get("articleId").getAsString() : c.str("articleId"));
            if (article.get("isOpenComment").getAsInt() != 1) {
                throw Call.fail("该文章暂不支持评论");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", st.nextId());
            comment.add("articleId", article.get("articleId"));
            comment.add("doctorId", doctor.get("doctorId"));
            comment.add("fromName", doctor.get("name"));
            comment.addProperty("toDoctorId", replied != null && replied.has("doctorId") ? replied.get("doctorId").getAsInt() : 0);
            comment.addProperty("replyCommentId", c.str("commentId"));
            comment.addProperty("content", c.str("content"));
            comment.addProperty("imgUrl", c.str("imgUrl"));
            comment.addProperty("read", 0);
            comment.addProperty("createTime", HomeApi.now());
            st.list("gardenComments").add(comment);
            article.addProperty("commentNum", article.get("commentNum").getAsInt() + 1);
            return null;
        });
        // a share of the article (to WeChat, a patient or a group): recorded and counted, the new count answered
        s.route("doctor/garden/share", c -> {
            JsonObject doctor = c.doctor();
            JsonObject article = article(st, c.str("articleId"));
            JsonObject share = new JsonObject();
            share.add("doctorId", doctor.get("doctorId"));
            share.add("articleId", article.get("articleId"));
            for (String key : new String[]{"shareType", "shareUrl", "patientIds", "groupIds"}) {
                share.addProperty(key, c.str(key));
            }
            share.addProperty("shareTime", HomeApi.now());
            st.list("gardenShares").add(share);
            article.addProperty("shareNum", article.get("shareNum").getAsInt() + 1);
            return article.get("shareNum");
        });
        s.route("doctor/garden/getUnreadCommentNum", c -> {
            String doctorId = c.doctor().get("doctorId").getAsString();
            return new JsonPrimitive(st.where("gardenComments",
                    k -> k.get("toDoctorId").getAsString().equals(doctorId) && k.get("read").getAsInt() == 0).size());
        });
    }

    static JsonObject article(Store st, String articleId) {
        JsonObject article = st.find("gardenArticles", "articleId", articleId);
        if (article == null) {
            throw Call.fail("文章不存在");
        }
        return article;
    }

    static boolean hasLabel(JsonObject article, String labelId) {
        for (JsonElement id : article.getAsJsonArray("labelIds")) {
            if (id.getAsString().equals(labelId)) {
                return true;
            }
        }
        return false;
    }

    static Predicate<JsonObject> mineOf(String doctorId, String articleId) {
        return r -> r.get("doctorId").getAsString().equals(doctorId) && r.get("articleId").getAsString().equals(articleId);
    }

    static String collectionDate(Store st, String doctorId, JsonObject article) {
        List<JsonObject> mine = st.where("gardenCollections", mineOf(doctorId, article.get("articleId").getAsString()));
        return mine.isEmpty() ? null : mine.get(0).get("collectionDate").getAsString();
    }

    /** The page of articles as the doctor sees them: liked or not, collected when, under which second label. */
    static JsonObject articlePage(Store st, Call c, String doctorId, List<JsonObject> articles) {
        JsonArray records = new JsonArray();
        for (JsonElement e : HomeApi.page(c, articles)) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            String date = collectionDate(st, doctorId, a);
            a.addProperty("isLike", st.where("gardenLikes", mineOf(doctorId, a.get("articleId").getAsString())).isEmpty() ? 0 : 1);
            a.addProperty("collectionDate", date == null ? "" : date);
            JsonArray labels = a.getAsJsonArray("labelIds");
            JsonObject category = labels.size() == 0 ? null : st.find("gardenLabels", "labelId", labels.get(0).getAsString());
            // named by its own level-3 label (its second label, a child of the first), when it has one
            JsonObject own = labels.size() < 2 ? category : st.find("gardenLabels", "labelId", labels.get(1).getAsString());
            a.addProperty("categoryId", category == null ? 0 : category.get("labelId").getAsInt());
            a.addProperty("categoryName", own == null ? "" : own.get("labelName").getAsString());
            records.add(a);
        }
        JsonObject reply = new JsonObject();
        reply.add("records", records);
        reply.addProperty("total", articles.size());
        return reply;
    }
}
