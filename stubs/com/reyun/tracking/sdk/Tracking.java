/* Stand-in for the TrackingIO (Reyun) SDK: nothing is sent; each event is logged with its values. */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

public final class Tracking {
    private static final String TAG = "Tracking";
    private static volatile boolean initialized;

    private Tracking() {
    }

    public static void initWithKeyAndChannelId(Application app, String appKey, String channelId) {
        initialized = true;
        Log.i(TAG, "init appKey=" + appKey + " channelId=" + channelId + " app=" + app);
    }

    public static void setRegisterWithAccountID(String accountId) {
        send("register accountId=" + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        send("login accountId=" + accountId);
    }

    public static void setAdClick(String platform, String adId) {
        send("adClick platform=" + platform + " adId=" + adId);
    }

    public static void setEvent(String eventName) {
        send("event " + eventName);
    }

    /**
     * Only writes the event to the log; the real TrackingIO SDK reports events to its servers.
     */
    private static void send(String event) {
        if (initialized) {
            Log.i(TAG, event);
        } else {
            Log.w(TAG, "not sent, not initialized: " + event);
        }
    }
}
