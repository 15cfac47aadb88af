// Part of the backend stand-in (see StubServer): the mall after the order. Shipping addresses, the
// doctor's and his residents' orders (mallOrders, from submitOrders and the seed) and demands
// (orderType 1), their cancelling, deleting, receipt and buying again, and the doctor's coupons.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;

class MallOrderApi {

    static void register(StubServer s) {
        Store st = s.store;
        // addressId 0 adds; isDefault "0" makes it the owner's one default; an update keeps a region it is not sent
        s.route("doctor/mall/addOrUpdateAddress", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            String patientId = c.str("patientId").isEmpty() ? "0" : c.str("patientId");
            boolean add = c.num("addressId", 0) == 0;
            JsonObject a = add ? new JsonObject() : address(st, c);
            if (add) {
                if (c.str("receiverProvince").isEmpty() || c.str("receiverDistrict").isEmpty()) {
                    throw Call.fail("请选择省市区");
                }
                a.addProperty("addressId", st.nextId());
                a.addProperty("doctorId", doctorId);
                a.addProperty("patientId", Integer.parseInt(patientId));
                st.list("mallAddresses").add(a);
            }
            for (String k : new String[]{"receiverName", "receiverPhone", "receiverProvince", "receiverCity", "receiverDistrict", "address"}) {
                if (!c.str(k).isEmpty()) {
                    a.addProperty(k, c.str(k));
                }
            }
            a.addProperty("isDefault", "0".equals(c.str("isDefault")) ? "0" : "1");
            if ("0".equals(c.str("isDefault"))) {
                for (JsonObject other : st.where("mallAddresses", o -> o.get("doctorId").getAsInt() == doctorId
                        && MallApi.text(o, "patientId").equals(patientId))) {
                    other.addProperty("isDefault", other == a ? "0" : "1");
                }
            }
            return new com.google.gson.JsonPrimitive(MallApi.text(a, "addressId"));
        });
        s.route("doctor/mall/deleteAddress", c -> {
            st.list("mallAddresses").remove(address(st, c));
            return null;
        });
        // status "" all, else 10 to pay, 20 paid, 40 shipped; userType "0" the doctor's own, "2" his residents'
        s.route("doctor/mall/myOrderList", c -> {
            String userType = c.str("userType").isEmpty() ? "0" : c.str("userType");
            return page(st, c, c.str("pageSize"), o -> o.get("orderType").getAsInt() == 0 && MallApi.text(o, "userType").equals(userType));
        });
        // the trailing space is the app's; no status is all
        s.route("doctor/mall/demandOrderList", c -> page(st, c, c.str("pageSize "), o -> o.get("orderType").getAsInt() == 1));
        s.route("doctor/mall/orderDetail", c -> {
            JsonObject d = shown(st, order(st, c));
            d.addProperty("currentTime", System.currentTimeMillis());
            return d;
        });
        // operateType 0 cancels (an order to pay; a demand pending or processed) with a reason, giving back
        // its stock and coupons; 1 deletes a cancelled, closed or refunded one
        s.route("doctor/mall/removeOrder", c -> {
            JsonObject o = order(st, c);
            int status = o.get("status").getAsInt();
            if ("0".equals(c.str("operateType"))) {
                if (status != 10 && !(status == 40 && o.get("orderType").getAsInt() == 1)) {
                    throw Call.fail("订单当前状态不可取消");
                }
                if (c.str("cancelDesc").isEmpty()) {
                    throw Call.fail("请选择取消原因");
                }
                o.addProperty("status", 0);
                o.addProperty("cancelDesc", c.str("cancelDesc"));
                o.addProperty("modifyTime", HomeApi.now());
                for (JsonElement e : o.getAsJsonArray("mallOrderProductDtos")) {
                    JsonObject sku = sku(st, e.getAsJsonObject());
                    if (sku != null) {
                        sku.addProperty("stock", sku.get("stock").getAsInt() + e.getAsJsonObject().get("productQuantity").getAsInt());
                    }
                }
                for (JsonObject mine : st.where("doctorCoupons", k -> MallApi.text(k, "orderId").equals(MallApi.text(o, "orderId")))) {
                    mine.addProperty("useStatus", 1);
                    mine.remove("orderId");
                }
            } else if (status == 0 || status == 60 || status == 70) {
                st.list("mallOrders").remove(o);
            } else {
                throw Call.fail("请先取消订单");
            }
            return null;
        });
        s.route("doctor/mall/confirmReceipt", c -> {
            JsonObject o = order(st, c);
            if (o.get("status").getAsInt() != 40) {
                throw Call.fail("订单还未发货");
            }
            o.addProperty("status", 50);
            o.addProperty("receiveTime", HomeApi.now());
            o.addProperty("modifyTime", HomeApi.now());
            return null;
        });
        // the order's goods into the cart again (drugs into the demand list), while on sale and in stock
        s.route("doctor/mall/buyAgain", c -> {
            JsonObject o = order(st, c);
            int doctorId = o.get("doctorId").getAsInt();
            List<JsonObject> cart = st.where("mallCart", i -> i.get("doctorId").getAsInt() == doctorId);
            for (int pass = 0; pass < 2; pass++) {
                for (JsonElement e : o.getAsJsonArray("mallOrderProductDtos")) {
                    JsonObject dto = e.getAsJsonObject();
                    JsonObject sku = sku(st, dto);
                    if (sku == null || productStatus(st, dto) != 0) {
                        throw Call.fail(MallApi.text(dto, "productName") + "已失效");
                    }
                    JsonObject item = cart.stream().filter(i -> MallApi.text(i, "productSkuId").equals(MallApi.text(sku, "productSkuId")))
                            .findFirst().orElse(null);
                    int quantity = dto.get("productQuantity").getAsInt() + (item == null ? 0 : item.get("quantity").getAsInt());
                    if (quantity > sku.get("stock").getAsInt()) {
                        throw Call.fail(MallApi.text(dto, "productName") + "库存不足");
                    }
                    if (pass == 1) {
                        if (item == null) {
                            item = new JsonObject();
                            item.addProperty("cartItemId", st.nextId());
                            item.addProperty("doctorId", doctorId);
                            item.addProperty("productId", Integer.parseInt(MallApi.text(dto, "productId")));
                            item.add("productSkuId", sku.get("productSkuId"));
                            st.list("mallCart").add(item);
                            cart.add(item);
                        }
                        item.addProperty("quantity", quantity);
                    }
                }
            }
            return null;
        });
        // an order's receiver, until it ships
        s.route("doctor/order/updateAddress", c -> {
            JsonObject o = order(st, c);
            if (o.get("status").getAsInt() != 10 && o.get("status").getAsInt() != 20) {
                throw Call.fail("订单已发货，不能修改收货地址");
            }
            if (c.str("receiverName").isEmpty() || c.str("receiverMobile").isEmpty() || c.str("addressDetail").isEmpty()) {
                throw Call.fail("请填写完整的收货信息");
            }
            o.addProperty("receiverName", c.str("receiverName"));
            o.addProperty("receiverPhone", c.str("receiverMobile"));
            o.addProperty("receiverProvince", c.str("receiverProvince"));
            o.addProperty("receiverCity", c.str("receiverCity"));
            o.addProperty("receiverDetailAddress", c.str("receiverDistrict") + c.str("addressDetail"));
            o.addProperty("modifyTime", HomeApi.now());
            return null;
        });
        // useStatus as the app's tabs send and read it: 0 unused, 1 used, 2 expired unused; newest first
        s.route("doctor/mall/getDoctorCoupons", c -> {
            int doctorId = c.doctor().get("doctorId").getAsInt();
            String now = HomeApi.now();
            List<JsonObject> reply = new java.util.ArrayList<>();
            List<JsonObject> mine = st.where("doctorCoupons", d -> d.get("doctorId").getAsInt() == doctorId);
            mine.sort(Comparator.comparing((JsonObject d) -> MallApi.text(d, "receiveTime")).reversed());
            for (JsonObject d : mine) {
                JsonObject k = st.find("mallCoupons", "couponId", MallApi.text(d, "couponId"));
                int status = d.get("useStatus").getAsInt() == 2 ? 1 : MallApi.text(k, "endTime").compareTo(now) < 0 ? 2 : 0;
                if (status != c.num("useStatus", 0)) {
                    continue;
                }
                JsonObject out = new JsonObject();
                for (String key : new String[]{"couponId", "type", "applicableProductType", "name", "note", "minPoint",
                        "maxOfferAmount", "offerAmount", "offerDiscount", "displayStyle"}) {
                    out.add(key, k.get(key));
                }
                out.addProperty("useStatus", status);
                out.addProperty("startTime", MallApi.text(k, "startTime").substring(0, 10).replace('-', '.'));
                out.addProperty("endTime", MallApi.text(k, "endTime").substring(0, 10).replace('-', '.'));
                reply.add(out);
            }
            return HomeApi.page(c, reply);
        });
    }

    /** The doctor's address the call names. */
    static JsonObject address(Store st, Call c) {
        JsonObject a = st.find("mallAddresses", "addressId", c.str("addressId"));
        if (a == null || a.get("doctorId").getAsInt() != c.doctor().get("doctorId").getAsInt()) {
            throw Call.fail("地址不存在");
        }
        return a;
    }

    /** The doctor's order the call names (its payment asked of the provider first). */
    static JsonObject order(Store st, Call c) {
        MallPayApi.settle(st);
        JsonObject o = st.find("mallOrders", "orderId", c.str("orderId"));
        if (o == null || o.get("doctorId").getAsInt() != c.doctor().get("doctorId").getAsInt()) {
            throw Call.fail("订单不存在");
        }
        return o;
    }

    /** A page (records) of the doctor's orders that pass, newest first, narrowed by status when sent. */
    static JsonObject page(Store st, Call c, String pageSize, java.util.function.Predicate<JsonObject> kind) {
        int doctorId = c.doctor().get("doctorId").getAsInt();
        MallPayApi.settle(st);
        List<JsonObject> found = st.where("mallOrders", o -> o.get("doctorId").getAsInt() == doctorId && kind.test(o)
                && (c.str("status").isEmpty() || MallApi.text(o, "status").equals(c.str("status"))));
        found.sort(Comparator.comparing((JsonObject o) -> MallApi.text(o, "createTime")).thenComparingInt(o -> o.get("orderId").getAsInt()).reversed());
        int size = pageSize.isEmpty() ? 10 : Integer.parseInt(pageSize);
        int from = Math.min(found.size(), Math.max(0, (c.num("pageNo", 1) - 1) * size));
        JsonArray records = new JsonArray();
        found.subList(from, Math.min(from + size, found.size())).forEach(o -> records.add(shown(st, o)));
        JsonObject reply = new JsonObject();
        reply.add("records", records);
        return reply;
    }

    /**
     * The order as the app reads it: each product's state now (0 on sale, 1 off sale, 2 gone) and its unit price with the
     * order's discounts and postage spread over its goods by their prices, so that the lines add up to the order's total.
     */
    static JsonObject shown(Store st, JsonObject o) {
        JsonObject d = o.deepCopy();
        BigDecimal left = new BigDecimal(MallApi.text(o, "totalAmount"));
        BigDecimal goods = BigDecimal.ZERO;
        for (JsonElement e : d.getAsJsonArray("mallOrderProductDtos")) {
            goods = goods.add(paid(e.getAsJsonObject()));
        }
        for (JsonElement e : d.getAsJsonArray("mallOrderProductDtos")) {
            JsonObject dto = e.getAsJsonObject();
            BigDecimal line = paid(dto);
            BigDecimal share = line.signum() == 0 ? line : left.multiply(line).divide(goods, 2, RoundingMode.HALF_UP);
            left = left.subtract(share);
            goods = goods.subtract(line);
            dto.addProperty("amortizedUnitPrice", share.divide(dto.get("productQuantity").getAsBigDecimal(), 2, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString());
            dto.addProperty("productStatus", productStatus(st, dto));
        }
        return d;
    }

    /** An ordered line's goods at their price (a gift's at none). */
    static BigDecimal paid(JsonObject dto) {
        return dto.get("isGift").getAsInt() == 1 ? BigDecimal.ZERO
                : new BigDecimal(MallApi.text(dto, "productPrice")).multiply(dto.get("productQuantity").getAsBigDecimal());
    }

    static int productStatus(Store st, JsonObject dto) {
        JsonObject p = st.find("mallProducts", "productId", MallApi.text(dto, "productId"));
        return p == null ? 2 : MallApi.on(p, "onSale") ? 0 : 1;
    }

    /** The SKU an ordered line was (orders keep its name). */
    static JsonObject sku(Store st, JsonObject dto) {
        JsonObject p = st.find("mallProducts", "productId", MallApi.text(dto, "productId"));
        if (p == null) {
            return null;
        }
        for (JsonElement e : p.getAsJsonArray("skus")) {
            if (MallApi.text(e.getAsJsonObject(), "specificationName").equals(MallApi.text(dto, "productSkuName"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
