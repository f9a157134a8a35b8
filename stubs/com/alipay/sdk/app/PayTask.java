// Stand-in for the Alipay SDK (com.alipay.sdk): there is no Alipay app here, so a payment answers
// unpaid (resultStatus "6001", cancelled) unless a test has set the resultStatus to answer with
// setAnswer(status), e.g. "9000" for paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String answer = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus the following payments answer with. */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus;
    }

    /** Blocks like the real call; answers with resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        // On "9000" the result is the order info passed in, unlike Alipay, which returns its own
        // signed response as JSON.
        result.put("result", "9000".equals(answer) ? orderInfo : "");
        result.put("memo", "9000".equals(answer) ? "" : "用户中途取消");
        return result;
    }
}
