/*
 * Runs an Alipay payment on a background thread and reports the outcome on the UI thread, both to
 * the game as a JSON event and to the analytics tracker. init has to run first, because the pay
 * task and the hop back to the UI thread both use the stored activity.
 */
package com.talveto.flowertown.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.talveto.flowertown.MainActivity;
import com.talveto.flowertown.add.AdCode;
import com.talveto.flowertown.rangersapplog.RangersAppLogManager;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayManager {
    private static final String TAG = "AlipayManager";
    private static AlipayManager instance;
    /**
     * Set by init and read by prepayAli's worker thread.
     */
    public Activity activity;

    public static synchronized AlipayManager getInstance() {
        if (instance == null) {
            instance = new AlipayManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void prepayAli(final String orderId, final String orderInfo) {
        // payV2 blocks until the payment ends, so it runs on a new thread rather than the UI
        // thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            Log.d(TAG, "支付结果: " + result);
            String status = result.get("resultStatus");
            // Only a resultStatus of "9000" counts as success; any other value, including a
            // missing one, is a failure.
            final boolean success = "9000".equals(status);
            final JsonObject json = new JsonObject();
            json.addProperty("isSucceed", success);
            if (!success) {
                try {
                    // A numeric status is sent as a number and anything else as the raw string.
                    // For example, "1234" becomes 1234, and a null status fails parsing and is
                    // added as a string.
                    json.addProperty("code", Integer.parseInt(status));
                } catch (NumberFormatException e) {
                    json.addProperty("code", status);
                }
                json.addProperty("errMsg", result.get("memo"));
            }
            // The game event goes out before the purchase report, and both run on the UI thread. A
            // successful result carries only isSucceed: true.
            activity.runOnUiThread(() -> {
                MainActivity.jsEvent(AdCode.PayAndroid, json.toString());
                RangersAppLogManager.getInstance().DataTrackingPurchase(orderId, "alipay", success);
            });
        }).start();
    }
}
