/*
 * Wraps the AppLog analytics SDK: init starts it, and each tracking method turns its arguments
 * into a JSONObject and sends it as a named event through the one private send. Register, login
 * and purchase events use fixed key names, while DataTracking forwards a JSON string supplied by
 * the game.
 */
package com.talveto.flowertown.rangersapplog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 火山引擎 AppLog 埋点
 */
public class RangersAppLogManager {
    private static final String TAG = "RangersAppLogManager";
    public static final String APP_ID = "YOUR_APPLOG_APP_ID";
    public static final String CHANNEL = "_default_";

    private static RangersAppLogManager instance;

    /**
     * Lazily created and synchronized, so concurrent callers get the same instance; the instance
     * holds no state of its own.
     */
    public static synchronized RangersAppLogManager getInstance() {
        if (instance == null) {
            instance = new RangersAppLogManager();
        }
        return instance;
    }

    public void init(Context context, Activity activity) {
        AppLog.init(context, APP_ID, CHANNEL, activity);
    }

    // params 是游戏传来的JSON，不是JSON对象时放在 "data" 下
    public void DataTracking(String event, String params) {
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (Exception e) {
            // Any parse failure, such as a JSON array or plain text, wraps the original string.
            // For example, "abc" becomes {"data":"abc"}.
            json = build("data", params);
        }
        send(event, json);
    }

    public void DataTrackingRegister(String method, boolean success) {
        send("register", build("method", method, "is_success", success));
    }

    public void DataTrackingLogin(String method, boolean success) {
        send("log_in", build("method", method, "is_success", success));
    }

    public void DataTrackingPurchase(String orderId, String channel, boolean success) {
        send("purchase", build("order_id", orderId, "pay_channel", channel, "is_success", success));
    }

    /**
     * Reads its arguments as alternating key and value, so build("method", m, "is_success", true)
     * gives {"method":m,"is_success":true}. Keys must be Strings or the cast throws. A put error
     * is logged, and the partly filled object is still returned.
     */
    private static JSONObject build(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return json;
    }

    private void send(String event, JSONObject params) {
        // Logs each event with its payload before handing it to AppLog.onEventV3.
        Log.d(TAG, "上报 " + event + ": " + params);
        AppLog.onEventV3(event, params);
    }
}
