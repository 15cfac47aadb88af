// Stand-in for the Alipay SDK PayTask, a billing stand-in: payV2 answers unpaid (resultStatus 6001, user cancelled) unless a test set the next answer.
// It keeps the trades it paid (Alipay's side), which a merchant's backend asks about (isPaid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayTask {

    private static volatile String nextResultStatus;
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        if ("9000".equals(status)) {
            paid.add(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户取消");
        return result;
    }

    /** Alipay's trade query, as a merchant's backend makes it: whether the trade of that order info was paid. */
    public static boolean isPaid(String orderInfo) {
        return paid.contains(orderInfo);
    }

    /** Test-only: the resultStatus that the next payV2 call answers (e.g. "9000" paid). */
    public static void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }
}
