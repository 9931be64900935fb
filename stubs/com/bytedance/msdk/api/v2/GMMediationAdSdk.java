/* Stand-in for the GroMore mediation SDK entry point: no network; initialize makes the config ready and runs the waiting callbacks. */
package com.bytedance.msdk.api.v2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GMMediationAdSdk {
    private static final String TAG = "GMMediationAdSdk";
    private static final List<GMSettingConfigCallback> waiting = new ArrayList<>();
    private static boolean ready;

    private GMMediationAdSdk() {
    }

    public static void initialize(Context context, GMAdConfig config) {
        Log.i(TAG, "initialize for " + context.getPackageName() + ":" + config.settings
                + " canUsePhoneState=" + (config.privacyConfig != null && config.privacyConfig.isCanUsePhoneState()));
        List<GMSettingConfigCallback> run;
        synchronized (waiting) {
            ready = true;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        // Waiting callbacks run on the caller's thread before initialize returns; the real SDK
        // first fetches its config over the network and answers later.
        for (GMSettingConfigCallback callback : run) {
            callback.configLoad();
        }
    }

    public static boolean configLoadSuccess() {
        synchronized (waiting) {
            return ready;
        }
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        synchronized (waiting) {
            if (!ready) {
                Log.i(TAG, "registerConfigCallback: waits for initialize");
                waiting.add(callback);
                return;
            }
        }
        Log.i(TAG, "registerConfigCallback: config ready, runs now");
        callback.configLoad();
    }

    public static void initUnityForBanner(Activity activity) {
        Log.i(TAG, "initUnityForBanner " + activity);
    }
}
