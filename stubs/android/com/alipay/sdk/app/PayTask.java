// Stand-in for the Alipay SDK PayTask, a billing stand-in: payV2 answers unpaid (resultStatus 6001, user cancelled) unless a test set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        if ("9000".equals(status)) {
            PaidTrades.add(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户取消");
        return result;
    }

    /** Test-only: the resultStatus that the next payV2 call answers (e.g. "9000" paid). */
    public static void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }
}
