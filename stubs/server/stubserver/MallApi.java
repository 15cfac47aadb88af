// Part of the backend stand-in (see StubServer): the mall. Categories and goods, a product's details,
// promotions and coupons, the cart and the demand list (drugs), shipping addresses, freight and orders.
// Prices, discounts and freight are computed here from the seed goods, never taken from the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class MallApi {

    static void register(StubServer s) {
        Store st = s.store;
        s.route("doctor/mall/productType", c -> {
            List<JsonObject> types = st.where("mallCategories", t -> true);
            types.sort(Comparator.comparingInt(t -> t.get("sort").getAsInt()));
            JsonArray reply = new JsonArray();
            for (JsonObject t : types) {
                JsonObject type = new JsonObject();
                type.add("categoryId", t.get("categoryId"));
                type.add("categoryName", t.get("categoryName"));
                reply.add(type);
            }
            return reply;
        });
        // categoryId "0" is the featured (hot) list, "" every category; a coupon or promotion narrows to its goods
        s.route("doctor/mall/productList", c -> {
            String category = c.str("categoryId");
            JsonObject coupon = st.find("mallCoupons", "couponId", c.str("couponId"));
            JsonObject promotion = st.find("mallPromotions", "promotionId", c.str("promotionId"));
            List<JsonObject> goods = st.where("mallProducts", p -> on(p, "onSale")
                    && (category.isEmpty() || (category.equals("0") ? on(p, "hotSale") : category.equals(text(p, "topCategoryId"))))
                    && text(p, "productName").contains(c.str("keyWord"))
                    && (c.str("couponId").isEmpty() || coupon != null && applies(coupon, p))
                    && (c.str("promotionId").isEmpty() || promotion != null && ids(promotion).contains(text(p, "productId"))));
            goods.sort(Comparator.comparingInt((JsonObject p) -> p.get("sales").getAsInt()).reversed());
            int size = c.num("pageSize", 10);
            int from = Math.min(goods.size(), Math.max(0, (c.num("pageNo", 1) - 1) * size));
            JsonArray records = new JsonArray();
            for (JsonObject p : goods.subList(from, Math.min(from + size, goods.size()))) {
                records.add(goods(st, p));
            }
            JsonObject type = st.find("mallCategories", "categoryId", category);
            JsonObject reply = new JsonObject();
            reply.addProperty("typeName", type == null ? "热门推荐" : text(type, "categoryName"));
            reply.addProperty("sort", 0);
            reply.add("records", records);
            return reply;
        });
        s.route("doctor/mall/productDetail", c -> {
            JsonObject p = st.find("mallProducts", "productId", c.str("productId"));
            if (p == null || !on(p, "onSale")) {
                throw Call.fail("该商品已失效");
            }
            JsonObject d = goods(st, p);
            int stock = 0;
            JsonArray specs = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("skus")) {
                JsonObject sku = e.getAsJsonObject();
                JsonObject spec = new JsonObject();
                spec.add("productSkuId", sku.get("productSkuId"));
                spec.add("catalogName", sku.get("specificationName"));
                spec.add("purchasePrice", sku.get("price"));
                spec.add("priceTag", sku.has("originalPrice") ? sku.get("originalPrice") : p.get("originalPrice"));
                spec.add("drugCode", p.get("drugCode"));
                spec.addProperty("icon", "");
                specs.add(spec);
                stock += sku.get("stock").getAsInt();
            }
            d.add("specifications", specs);
            d.addProperty("productStatus", stock > 0 ? 0 : 1);
            d.add("salesVolume", p.get("sales"));
            for (String k : new String[]{"publishTerminal", "serviceType", "productDesc"}) {
                d.add(k, p.get(k));
            }
            JsonObject margin = st.find("mallMargins", "marginId", text(p, "marginId"));
            if (margin != null) {
                d.add("marginId", margin.get("marginId"));
                d.add("marginName", margin.get("marginName"));
            }
            return d;
        });
        s.route("doctor/mall/getProductMargin", c -> {
            JsonObject margin = st.find("mallMargins", "marginId", c.str("marginId"));
            if (margin == null) {
                throw Call.fail("保证金说明不存在");
            }
            return margin;
        });
        // productId: a product's page (the promotion coupons to claim or claimed); productIds: buying
        // (the coupons the doctor holds, unused); each with the asked goods it does not cover
        s.route("doctor/mall/getProductPromotion", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            boolean buying = c.str("productId").isEmpty();
            List<String> asked = Arrays.stream((buying ? c.str("productIds") : c.str("productId")).split(","))
                    .map(String::trim).distinct().collect(Collectors.toList());
            List<JsonObject> goods = st.where("mallProducts", p -> asked.contains(text(p, "productId")));
            JsonArray coupons = new JsonArray();
            for (JsonObject k : st.where("mallCoupons", MallApi::live)) {
                JsonObject mine = held(st, doctorId, text(k, "couponId"));
                boolean received = HomeApi.received(st, doctorId, text(k, "couponId"));
                List<JsonObject> covered = goods.stream().filter(p -> applies(k, p)).collect(Collectors.toList());
                if (covered.isEmpty() || (buying ? mine == null : k.get("getType").getAsInt() != 2)) {
                    continue;
                }
                JsonObject out = new JsonObject();
                for (String key : new String[]{"name", "minPoint", "offerAmount", "offerDiscount", "maxOfferAmount", "type",
                        "applicableProductType", "displayStyle"}) {
                    out.add(key, k.get(key));
                }
                out.addProperty("couponId", text(k, "couponId"));
                out.addProperty("promotionId", "");
                out.addProperty("startTime", text(k, "startTime").substring(0, 10));
                out.addProperty("endTime", text(k, "endTime").substring(0, 10));
                out.addProperty("receivingStatus", received ? 1 : 0);
                out.addProperty("useStatus", mine == null ? "" : text(mine, "useStatus"));
                out.addProperty("afterReceiving", 0);
                out.addProperty("perLimit", "1");
                out.add("unavailableItemIds", others(goods, covered));
                coupons.add(out);
            }
            JsonArray promotions = new JsonArray();
            for (JsonObject pr : st.where("mallPromotions", MallApi::live)) {
                List<JsonObject> covered = goods.stream().filter(p -> ids(pr).contains(text(p, "productId"))).collect(Collectors.toList());
                if (covered.isEmpty()) {
                    continue;
                }
                JsonObject out = new JsonObject();
                for (String key : new String[]{"name", "bizType", "type"}) {
                    out.add(key, pr.get(key));
                }
                out.addProperty("promotionId", text(pr, "promotionId"));
                out.addProperty("startTime", text(pr, "startTime").substring(0, 10));
                out.addProperty("endTime", text(pr, "endTime").substring(0, 10));
                out.addProperty("promotionDetail", "");
                out.add("unavailableItemIds", others(goods, covered));
                JsonArray offers = new JsonArray();
                for (JsonElement e : pr.getAsJsonArray("offers")) {
                    JsonObject offer = e.getAsJsonObject().deepCopy();
                    offer.add("couponOuts", new JsonArray());
                    offer.add("giftItemOuts", new JsonArray());
                    offers.add(offer);
                }
                out.add("promotionOfferOuts", offers);
                promotions.add(out);
            }
            JsonObject reply = new JsonObject();
            reply.add("promotionCouponOuts", coupons);
            reply.add("promotionOuts", promotions);
            return reply;
        });
        s.route("doctor/mall/collectCoupons", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            List<JsonObject> coupons = new ArrayList<>();
            for (String id : c.str("couponIds").split(",")) {
                JsonObject coupon = st.find("mallCoupons", "couponId", id.trim());
                if (coupon == null || !coupon.get("getType").getAsString().equals(c.str("getType"))) {
                    throw Call.fail("优惠券不存在");
                }
                if (HomeApi.received(st, doctorId, id.trim())) {
                    throw Call.fail("优惠券已领取");
                }
                coupons.add(coupon);
            }
            for (JsonObject coupon : coupons) {
                JsonObject mine = new JsonObject();
                mine.addProperty("doctorId", doctorId);
                mine.add("couponId", coupon.get("couponId"));
                mine.addProperty("useStatus", 1);
                mine.add("getType", coupon.get("getType"));
                mine.addProperty("receiveTime", HomeApi.now());
                st.list("doctorCoupons").add(mine);
            }
            return null;
        });
        // drugs (type 3) go to the demand list, other goods to the cart
        s.route("doctor/mall/addItemToCart", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            JsonObject product = st.find("mallProducts", "productId", c.str("productId"));
            if (product == null) {
                throw Call.fail("商品不存在");
            }
            JsonObject sku = sku(product, c.str("productSkuId"));
            int num = c.num("productNum", 0);
            if (sku == null || num <= 0) {
                throw Call.fail("请选择商品规格和数量");
            }
            List<JsonObject> same = st.where("mallCart", i -> i.get("doctorId").getAsInt() == doctorId
                    && i.get("productSkuId").getAsString().equals(c.str("productSkuId")));
            int quantity = num + (same.isEmpty() ? 0 : same.get(0).get("quantity").getAsInt());
            if (quantity > sku.get("stock").getAsInt()) {
                throw Call.fail("库存不足");
            }
            JsonObject item = same.isEmpty() ? new JsonObject() : same.get(0);
            if (same.isEmpty()) {
                item.addProperty("cartItemId", st.nextId());
                item.addProperty("doctorId", doctorId);
                item.add("productId", product.get("productId"));
                item.add("productSkuId", sku.get("productSkuId"));
                st.list("mallCart").add(item);
            }
            item.addProperty("quantity", quantity);
            return null;
        });
        // type "1": the demand list; goods gone off sale come with status 1
        s.route("doctor/mall/getCartProductList", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            boolean demand = "1".equals(c.str("type"));
            List<JsonObject> items = st.where("mallCart", i -> i.get("doctorId").getAsInt() == doctorId);
            Collections.reverse(items);
            JsonArray reply = new JsonArray();
            for (JsonObject i : items) {
                JsonObject p = st.find("mallProducts", "productId", text(i, "productId"));
                if (drug(p) != demand) {
                    continue;
                }
                JsonObject sku = sku(p, text(i, "productSkuId"));
                JsonObject item = new JsonObject();
                for (String k : new String[]{"cartItemId", "productId", "productSkuId", "quantity"}) {
                    item.add(k, i.get(k));
                }
                for (String k : new String[]{"productName", "drugCode", "activityImg", "labelImg"}) {
                    item.add(k, p.get(k));
                }
                item.add("productImg", p.get("productImage"));
                item.add("catalogName", sku.get("specificationName"));
                item.add("purchasePrice", sku.get("price"));
                item.addProperty("status", on(p, "onSale") ? 0 : 1);
                reply.add(item);
            }
            return reply;
        });
        s.route("doctor/mall/updateCartItem", c -> {
            JsonObject item = cartItem(st, c, c.str("cartItemId"));
            int quantity = c.num("quantity", 0);
            if (quantity < 1) {
                throw Call.fail("商品数量不可小于1");
            }
            JsonObject p = st.find("mallProducts", "productId", text(item, "productId"));
            if (quantity > sku(p, text(item, "productSkuId")).get("stock").getAsInt()) {
                throw Call.fail("库存不足");
            }
            item.addProperty("quantity", quantity);
            return null;
        });
        s.route("doctor/mall/removeCartItem", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (String id : c.str("cartItemId").split(",")) {
                items.add(cartItem(st, c, id.trim()));
            }
            items.forEach(st.list("mallCart")::remove);
            return null;
        });
        // the doctor's own addresses, or a resident's (patientId); the default one first
        s.route("doctor/mall/getShippingAddress", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            String patientId = c.str("patientId").isEmpty() ? "0" : c.str("patientId");
            List<JsonObject> found = st.where("mallAddresses", a -> a.get("doctorId").getAsInt() == doctorId
                    && text(a, "patientId").equals(patientId));
            found.sort(Comparator.comparing(a -> text(a, "isDefault")));
            JsonArray reply = new JsonArray();
            for (JsonObject a : found) {
                JsonObject address = a.deepCopy();
                address.remove("doctorId");
                address.remove("patientId");
                reply.add(address);
            }
            return reply;
        });
        s.route("doctor/mall/getProductPostage", c -> {
            List<Line> lines = lines(st, c.str("productData"));
            JsonObject reply = new JsonObject();
            reply.addProperty("freight", freight(lines));
            reply.addProperty("deliveryType", deliveryType(lines));
            return reply;
        });
        // an order of goods is to pay (10), or paid (20) when discounts cover it all; drugs make a demand (orderType 1, status 10)
        s.route("doctor/mall/submitOrders", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            List<Line> lines = lines(st, c.str("productData"));
            // a package of services alone goes by no post
            JsonObject address = lines.stream().anyMatch(l -> MallPayApi.ships(l.product))
                    ? st.find("mallAddresses", "addressId", c.str("addressId")) : new JsonObject();
            if (address == null || address.has("doctorId") && address.get("doctorId").getAsInt() != doctorId) {
                throw Call.fail("请填写收货地址");
            }
            if (lines.isEmpty()) {
                throw Call.fail("请选择商品");
            }
            BigDecimal goods = BigDecimal.ZERO;
            JsonArray products = new JsonArray();
            for (Line l : lines) {
                if (!on(l.product, "onSale") || l.quantity > l.sku.get("stock").getAsInt()) {
                    throw Call.fail(text(l.product, "productName") + "库存不足");
                }
                goods = goods.add(l.total);
                JsonObject dto = new JsonObject();
                dto.addProperty("productId", text(l.product, "productId"));
                for (String k : new String[]{"productName", "productImage", "drugCode", "activityImg"}) {
                    dto.add(k, l.product.get(k));
                }
                dto.add("productPrice", l.sku.get("price"));
                dto.addProperty("productQuantity", l.quantity);
                dto.add("productSkuName", l.sku.get("specificationName"));
                dto.addProperty("isGift", 0);
                dto.addProperty("productStatus", 0);
                products.add(dto);
            }
            boolean demand = lines.stream().allMatch(l -> drug(l.product));
            List<JsonObject> used = new ArrayList<>();
            BigDecimal promotion = demand ? BigDecimal.ZERO : promotions(st, lines);
            BigDecimal coupon = demand ? BigDecimal.ZERO : coupons(st, doctorId, lines, used);
            BigDecimal freight = BigDecimal.valueOf(freight(lines));
            BigDecimal total = goods.subtract(promotion).subtract(coupon).add(freight).max(BigDecimal.ZERO);
            int orderId = st.nextId();
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("orderSn", "M" + HomeApi.now().replaceAll("\\D", "") + orderId);
            order.addProperty("doctorId", doctorId);
            // bought for a resident (userType 2), or for the clinic
            order.addProperty("userType", lines.get(0).patientId.isEmpty() ? 0 : 2);
            order.addProperty("patientId", lines.get(0).patientId);
            order.addProperty("sourceType", 0);
            order.addProperty("orderType", demand ? 1 : 0);
            order.addProperty("status", !demand && total.signum() == 0 ? 20 : 10);
            order.addProperty("payType", 0);
            order.addProperty("payDoctorAmount", 0);
            order.addProperty("totalAmount", money(total));
            order.addProperty("freightAmount", money(freight));
            order.addProperty("promotionAmount", money(promotion));
            order.addProperty("couponAmount", money(coupon));
            order.addProperty("note", c.str("orderRemark"));
            order.addProperty("createTime", HomeApi.now());
            order.addProperty("modifyTime", HomeApi.now());
            order.addProperty("paymentTime", order.get("status").getAsInt() == 20 ? HomeApi.now() : "");
            order.addProperty("deliveryType", deliveryType(lines));
            order.add("receiverName", address.get("receiverName"));
            order.add("receiverPhone", address.get("receiverPhone"));
            order.add("receiverProvince", address.get("receiverProvince"));
            order.add("receiverCity", address.get("receiverCity"));
            order.addProperty("receiverDetailAddress", text(address, "receiverDistrict") + text(address, "address"));
            order.add("mallOrderProductDtos", products);
            st.list("mallOrders").add(order);
            for (JsonObject mine : used) {
                mine.addProperty("useStatus", 2);
                mine.addProperty("orderId", orderId);
            }
            for (Line l : lines) {
                l.sku.addProperty("stock", l.sku.get("stock").getAsInt() - l.quantity);
                st.list("mallCart").remove(st.find("mallCart", "cartItemId", l.cartItemId));
            }
            return new JsonPrimitive(String.valueOf(orderId));
        });
    }

    /** One ordered line: the seed's product and SKU, the quantity and the coupon the app put on it. */
    static class Line {
        JsonObject product, sku;
        int quantity;
        String couponId, cartItemId, patientId;
        BigDecimal total;
    }

    /** The app's productData (its cart beans as JSON) read against the seed goods. */
    static List<Line> lines(Store st, String productData) {
        List<Line> lines = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(productData.isEmpty() ? "[]" : productData).getAsJsonArray()) {
            JsonObject bean = e.getAsJsonObject();
            Line l = new Line();
            l.product = st.find("mallProducts", "productId", text(bean, "productId"));
            // a package has one price: the spec sent is its device's
            l.sku = l.product == null ? null : MallPayApi.isPack(l.product) ? l.product.getAsJsonArray("skus").get(0).getAsJsonObject()
                    : sku(l.product, text(bean, "productSkuId"));
            l.quantity = bean.has("quantity") ? bean.get("quantity").getAsInt() : 0;
            if (l.sku == null || l.quantity < 1) {
                throw Call.fail("请选择商品规格和数量");
            }
            l.couponId = text(bean, "couponId");
            l.cartItemId = text(bean, "cartItemId");
            l.patientId = text(bean, "patientId");
            l.total = l.sku.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(l.quantity));
            lines.add(l);
        }
        return lines;
    }

    /** The highest postage among the goods sent by express (goods paid on delivery add none). */
    static double freight(List<Line> lines) {
        return lines.stream().filter(l -> !on(l.product, "payOnDelivery"))
                .mapToDouble(l -> l.product.get("postage").getAsDouble()).max().orElse(0);
    }

    /** 0 all by express, 1 all paid on delivery, 2 some of each. */
    static int deliveryType(List<Line> lines) {
        long cod = lines.stream().filter(l -> on(l.product, "payOnDelivery")).count();
        return cod == 0 ? 0 : cod == lines.size() ? 1 : 2;
    }

    /** Each running promotion's saving on its goods: the last offer whose threshold (元 or 件) is met. */
    static BigDecimal promotions(Store st, List<Line> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject pr : st.where("mallPromotions", MallApi::live)) {
            List<Line> in = lines.stream().filter(l -> ids(pr).contains(text(l.product, "productId"))).collect(Collectors.toList());
            BigDecimal total = in.stream().map(l -> l.total).reduce(BigDecimal.ZERO, BigDecimal::add);
            int qty = in.stream().mapToInt(l -> l.quantity).sum();
            boolean byPrice = pr.get("type").getAsInt() == 0;
            BigDecimal off = BigDecimal.ZERO;
            for (JsonElement e : pr.getAsJsonArray("offers")) {
                BigDecimal threshold = e.getAsJsonObject().get("thresholdAmount").getAsBigDecimal();
                BigDecimal offer = e.getAsJsonObject().get("offerAmount").getAsBigDecimal();
                BigDecimal reached = byPrice ? total : BigDecimal.valueOf(qty);
                if (in.isEmpty() || reached.compareTo(byPrice ? threshold : BigDecimal.valueOf(threshold.intValue())) < 0) {
                    continue;
                }
                switch (pr.get("bizType").getAsInt()) {
                    case 0: // every full threshold
                        off = offer.multiply(reached.divide(threshold, 0, RoundingMode.DOWN));
                        break;
                    case 1: // once the threshold is reached
                        off = offer.min(total);
                        break;
                    default: // a discount, in tenths
                        off = total.subtract(total.multiply(offer.divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP)));
                }
            }
            sum = sum.add(off);
        }
        return sum;
    }

    /** The coupons put on the lines: each must be the doctor's, unused, running, cover its goods and reach its minimum. */
    static BigDecimal coupons(Store st, int doctorId, List<Line> lines, List<JsonObject> used) {
        Map<String, List<Line>> byCoupon = new LinkedHashMap<>();
        for (Line l : lines) {
            if (!l.couponId.isEmpty()) {
                byCoupon.computeIfAbsent(l.couponId, k -> new ArrayList<>()).add(l);
            }
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<String, List<Line>> e : byCoupon.entrySet()) {
            JsonObject k = st.find("mallCoupons", "couponId", e.getKey());
            JsonObject mine = held(st, doctorId, e.getKey());
            if (k == null || mine == null || !live(k) || !e.getValue().stream().allMatch(l -> applies(k, l.product))) {
                throw Call.fail("优惠券不可用");
            }
            BigDecimal total = e.getValue().stream().map(l -> l.total).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (total.compareTo(k.get("minPoint").getAsBigDecimal()) < 0) {
                throw Call.fail("未达到优惠券使用条件");
            }
            BigDecimal off = k.get("type").getAsInt() == 0 ? k.get("offerAmount").getAsBigDecimal()
                    : total.multiply(BigDecimal.ONE.subtract(k.get("offerDiscount").getAsBigDecimal()
                    .divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
            BigDecimal cap = k.get("maxOfferAmount").getAsBigDecimal();
            off = (cap.signum() > 0 ? off.min(cap) : off).min(total);
            sum = sum.add(off);
            used.add(mine);
        }
        return sum;
    }

    /** A goods grid cell (GoodsInfo.MallGoods); the price shown adds the product's margin. */
    static JsonObject goods(Store st, JsonObject p) {
        JsonObject g = new JsonObject();
        for (String k : new String[]{"productName", "price", "originalPrice", "productImage", "windowContent", "drugCode",
                "activityImg", "labelImg", "isOpenPrice"}) {
            g.add(k, p.get(k));
        }
        g.addProperty("productId", text(p, "productId"));
        g.addProperty("type", text(p, "type"));
        g.add("specificationName", p.getAsJsonArray("skus").get(0).getAsJsonObject().get("specificationName"));
        JsonObject margin = st.find("mallMargins", "marginId", text(p, "marginId"));
        g.addProperty("marginAmount", margin == null ? "0.00" : text(margin, "marginAmount"));
        return g;
    }

    static JsonObject sku(JsonObject product, String skuId) {
        for (JsonElement e : product.getAsJsonArray("skus")) {
            if (text(e.getAsJsonObject(), "productSkuId").equals(skuId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject cartItem(Store st, Call c, String id) {
        int doctorId = c.doctor().get("doctorId").getAsInt();
        JsonObject item = st.find("mallCart", "cartItemId", id);
        if (item == null || item.get("doctorId").getAsInt() != doctorId) {
            throw Call.fail("购物车中没有该商品");
        }
        return item;
    }

    /** The doctor's received coupon of that id, not used yet. */
    static JsonObject held(Store st, int doctorId, String couponId) {
        List<JsonObject> found = st.where("doctorCoupons", d -> d.get("doctorId").getAsInt() == doctorId
                && text(d, "couponId").equals(couponId) && d.get("useStatus").getAsInt() == 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Coupons cover no drugs; type 0 covers all other goods, type 1 the goods it lists. */
    static boolean applies(JsonObject coupon, JsonObject product) {
        return !drug(product) && (coupon.get("applicableProductType").getAsInt() == 0 || ids(coupon).contains(text(product, "productId")));
    }

    static boolean live(JsonObject o) {
        String now = HomeApi.now();
        return text(o, "startTime").compareTo(now) <= 0 && text(o, "endTime").compareTo(now) >= 0;
    }

    static boolean drug(JsonObject product) {
        return "3".equals(text(product, "type"));
    }

    static List<String> ids(JsonObject o) {
        List<String> ids = new ArrayList<>();
        o.getAsJsonArray("productIds").forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    /** The ids of the asked goods outside the covered ones. */
    static JsonArray others(List<JsonObject> goods, List<JsonObject> covered) {
        JsonArray ids = new JsonArray();
        goods.stream().filter(p -> !covered.contains(p)).forEach(p -> ids.add(p.get("productId").getAsInt()));
        return ids;
    }

    static boolean on(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsInt() == 1;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
