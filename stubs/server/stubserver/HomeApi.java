// Part of the backend stand-in (see StubServer): the home tab (banners, recommendation, launch advert,
// red-packet coupons) and what it shows from other areas (report center page,
// adding to the cart from a web page).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class HomeApi {

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/home/getBanners", c -> {
            List<JsonObject> banners = st.where("homeBanners", b -> b.get("status").getAsInt() == 1);
            banners.sort(Comparator.comparingInt(b -> b.get("sort").getAsInt()));
            JsonArray reply = new JsonArray();
            for (JsonObject b : banners) {
                JsonObject banner = b.deepCopy();
                banner.addProperty("bannerImg", image(s, b));
                reply.add(banner);
            }
            return reply;
        });
        s.route("doctor/home/getRecommendInfo", c -> {
            JsonObject reply = new JsonObject();
            JsonObject recommend = st.find("homeRecommends", "instituteId", String.valueOf(c.instituteId()));
            JsonObject article = recommend == null ? null
                    : st.find("gardenArticles", "articleId", recommend.get("articleId").getAsString());
            reply.addProperty("recommendTitle", article == null ? "" : article.get("articleTitle").getAsString());
            reply.addProperty("recommendContent", article == null ? "" : article.get("content").getAsString());
            reply.addProperty("recommendUrl", article == null ? ""
                    : "https://portal.example/yftx/page/article/detail.html?id=" + article.get("articleId").getAsString());
            reply.addProperty("isShow", recommend == null ? 1 : recommend.get("isShow").getAsInt());
            // the best sellers among the goods marked hot, at most 4
            List<JsonObject> hot = st.where("mallProducts", p -> p.get("hotSale").getAsInt() == 1);
            hot.sort(Comparator.comparingInt((JsonObject p) -> p.get("sales").getAsInt()).reversed());
            JsonArray products = new JsonArray();
            for (JsonObject p : hot.subList(0, Math.min(4, hot.size()))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"productName", "originalPrice", "topCategoryId", "isOpenPrice",
                        "windowContent", "activityImg", "labelImg"}) {
                    item.add(key, p.get(key));
                }
                item.addProperty("productId", p.get("productId").getAsString());
                item.addProperty("productImg", p.get("productImage").getAsString());
                item.addProperty("sellPrice", p.get("price").getAsString());
                products.add(item);
            }
            reply.add("hotSaleProducts", products);
            return reply;
        });
        s.route("doctor/home/getStartAd", c -> {
            String now = now();
            List<JsonObject> adverts = st.where("homeAdverts", a -> a.get("status").getAsInt() == 1
                    && a.get("startTime").getAsString().compareTo(now) <= 0 && a.get("endTime").getAsString().compareTo(now) >= 0);
            if (adverts.isEmpty()) {
                return null;
            }
            JsonObject advert = adverts.get(adverts.size() - 1);
            JsonObject reply = new JsonObject();
            reply.addProperty("bannerImg", image(s, advert));
            reply.add("bannerUrl", advert.get("bannerUrl"));
            reply.add("pushType", advert.get("pushType"));
            return reply;
        });
        s.route("doctor/home/getCanReceiveCoupons", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            String now = now();
            List<JsonObject> coupons = st.where("mallCoupons", k -> k.get("getType").getAsInt() == 1
                    && k.get("startTime").getAsString().compareTo(now) <= 0 && k.get("endTime").getAsString().compareTo(now) >= 0
                    && !received(st, doctorId, k.get("couponId").getAsString()));
            if (coupons.isEmpty()) {
                return null;
            }
            BigDecimal amount = BigDecimal.ZERO;
            for (JsonObject k : coupons) {
                amount = amount.add(k.get("offerAmount").getAsBigDecimal());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("couponIds", coupons.stream().map(k -> k.get("couponId").getAsString()).collect(Collectors.joining(",")));
            reply.addProperty("offerAmount", amount.toPlainString());
            return reply;
        });
    }

    public static boolean received(Store st, int doctorId, String couponId) {
        return !st.where("doctorCoupons", d -> d.get("doctorId").getAsInt() == doctorId
                && d.get("couponId").getAsString().equals(couponId)).isEmpty();
    }

    /** The page (pageNo, pageSize) of the list. */
    static JsonArray page(Call c, List<JsonObject> all) {
        int size = c.num("pageSize", 10);
        int from = Math.max(0, (c.num("pageNo", 1) - 1) * size);
        return StubServer.array(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** Art is kept as a file name; it is served (or not found, so the app shows its placeholder) here. */
    static String image(StubServer s, JsonObject item) {
        return "http://127.0.0.1:" + s.port() + "/files/" + item.get("bannerImg").getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
