// Part of the backend stand-in (see StubServer): the mall's service packages for residents (goods of type 5:
// their templet, cost rule and list) and paying an order. A payment is asked of WeChat or Alipay with the pay
// info answered here; the order turns paid when the provider has the trade paid, which the server asks it
// (as a merchant's backend queries its trades) before it answers about an order.
package stubserver;

import com.alipay.sdk.app.PaidTrades;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

class MallPayApi {

    static void register(StubServer s) {
        Store st = s.store;
        // searchType "2": the package on sale in the mall
        s.route("doctor/servicepage/templetDetail", c -> {
            JsonObject p = pack(st, c.str("serviceId"));
            JsonObject d = new JsonObject();
            d.addProperty("serviceId", MallApi.text(p, "productId"));
            d.add("name", p.get("productName"));
            d.add("price", p.get("originalPrice"));
            d.add("salesPrice", p.get("price"));
            d.add("imageUrl", p.get("productImage"));
            d.add("buyNum", p.get("sales"));
            d.addProperty("status", "1");
            for (String k : new String[]{"desc", "tagName", "serviceTerm", "serviceTermUnit", "serviceItems", "isDevice",
                    "deviceName", "deviceCode", "devicePrice", "deviceSpecId"}) {
                d.add(k, p.get(k));
            }
            return d;
        });
        // the package's rebates (offers by device count) and its freight, which orders charge as the goods' postage
        s.route("doctor/mall/getProductCostRule", c -> {
            JsonObject p = pack(st, c.str("productId"));
            JsonObject rule = new JsonObject();
            rule.add("rebateMethod", p.get("rebateMethod"));
            rule.add("offersDesc", p.get("offersDesc"));
            rule.add("offers", p.get("offers"));
            JsonObject freight = new JsonObject();
            freight.addProperty("preferItem", "1");
            freight.addProperty("preferItemVal", MallApi.money(p.get("postage").getAsBigDecimal()));
            JsonArray freights = new JsonArray();
            freights.add(freight);
            rule.add("freight", freights);
            return rule;
        });
        // payType "1" WeChat, "2" Alipay: a new trade of the order's total with that provider
        s.route("doctor/mall/getOrderPayInfo", c -> {
            JsonObject order = MallOrderApi.order(st, c);
            if (order.get("status").getAsInt() != 10) {
                throw Call.fail("订单已支付或已关闭");
            }
            String tradeNo = MallApi.text(order, "orderSn") + UUID.randomUUID().toString().substring(0, 8);
            JsonObject reply = new JsonObject();
            if (c.str("payType").equals("1")) {
                reply.addProperty("prepayId", "wx" + tradeNo);
                reply.addProperty("nonceStr", tradeNo.substring(tradeNo.length() - 8));
                reply.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                reply.addProperty("sign", Store.hash(tradeNo));
            } else if (c.str("payType").equals("2")) {
                reply.addProperty("payInfo", "out_trade_no=" + tradeNo + "&total_amount=" + MallApi.text(order, "totalAmount")
                        + "&subject=" + MallApi.text(order, "orderSn"));
            } else {
                throw Call.fail("请选择支付方式");
            }
            JsonObject trade = new JsonObject();
            trade.add("orderId", order.get("orderId"));
            trade.addProperty("payType", c.num("payType", 0));
            trade.add("payInfo", reply.get("payInfo"));
            st.list("mallPayments").add(trade);
            return reply;
        });
    }

    /** The trades the provider has paid turn their orders paid (an order still to pay): status 20, the pay type and time. */
    static void settle(Store st) {
        for (JsonObject trade : st.where("mallPayments", t -> PaidTrades.isPaid(MallApi.text(t, "payInfo")))) {
            JsonObject order = st.find("mallOrders", "orderId", MallApi.text(trade, "orderId"));
            if (order.get("status").getAsInt() == 10) {
                order.addProperty("status", 20);
                order.add("payType", trade.get("payType"));
                order.addProperty("paymentTime", HomeApi.now());
                order.addProperty("modifyTime", HomeApi.now());
            }
        }
    }

    static JsonObject pack(Store st, String productId) {
        JsonObject p = st.find("mallProducts", "productId", productId);
        if (p == null || !isPack(p) || !MallApi.on(p, "onSale")) {
            throw Call.fail("该服务已下架");
        }
        return p;
    }

    static boolean isPack(JsonObject product) {
        return "5".equals(MallApi.text(product, "type"));
    }

    /** Whether the goods go by post: all but a package of services alone (no device spec). */
    static boolean ships(JsonObject product) {
        return !isPack(product) || !"-1".equals(MallApi.text(product, "deviceSpecId"));
    }
}
