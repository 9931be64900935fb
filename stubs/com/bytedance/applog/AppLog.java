/* Stand-in for the Rangers AppLog SDK: nothing is sent; events are logged, and dropped before init. */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class AppLog {
    private static final String TAG = "AppLog";
    private static volatile boolean initialized;

    private AppLog() {
    }

    public static void init(Context context, String appId, String channel, Activity activity) {
        initialized = true;
        Log.i(TAG, "init appId=" + appId + " channel=" + channel + " context=" + context + " activity=" + activity);
    }

    /**
     * Only writes the event to the log; the real AppLog SDK reports each event to its analytics
     * service.
     */
    public static void onEventV3(String event, JSONObject params) {
        if (initialized) {
            Log.i(TAG, "event " + event + " " + params);
        } else {
            Log.w(TAG, "dropped, not initialized: " + event + " " + params);
        }
    }
}
