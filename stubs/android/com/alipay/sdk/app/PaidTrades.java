// Part of the Alipay stand-in (billing), not an SDK class: Alipay's record of the trades it paid (only a payment a test
// set succeeds), which a merchant's backend queries; the backend stand-in does. The test runner keeps one copy of this
// class for the app and the backend.
package com.alipay.sdk.app;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PaidTrades {
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    public static void add(String orderInfo) {
        paid.add(orderInfo);
    }

    /** Alipay's trade query: whether the trade of that order info was paid. */
    public static boolean isPaid(String orderInfo) {
        return paid.contains(orderInfo);
    }
}
