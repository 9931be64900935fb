/* Stand-in for the Alipay SDK's PayTask: no billing; every payment answers cancelled (6001) unless a test set the next answer. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTask";
    private static final String CANCELLED = "6001";
    private static String nextStatus;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the next payV2 answers with this status, then back to 6001. */
    public static synchronized void answerNextWith(String resultStatus) {
        Log.i(TAG, "next answer: " + resultStatus);
        nextStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatus != null ? nextStatus : CANCELLED;
            nextStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", CANCELLED.equals(status) ? "cancelled: no billing in this stand-in" : "answer set by a test");
        Log.i(TAG, "payV2 " + orderInfo + " showLoading=" + showLoading + " on " + activity + " -> " + result);
        return result;
    }
}
