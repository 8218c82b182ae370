/*
 * The Activity and isShowPayLoading are ignored here, whereas the real SDK uses them to show its
 * payment screens.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service that is not served): no payment can
 * be made here, so payV2 answers cancelled ("6001") unless a test has set another result status
 * through setResultStatusForTests.
 */
public class PayTask {
    private static String resultStatusForTests;

    public PayTask(Activity activity) {
    }

    /** Only for tests: the result status that payV2 answers from now on; null for cancelled. */
    public static void setResultStatusForTests(String resultStatus) {
        resultStatusForTests = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatusForTests == null ? "6001" : resultStatusForTests);
        result.put("result", "");
        result.put("memo", resultStatusForTests == null ? "Alipay is not available here" : "");
        return result;
    }
}
