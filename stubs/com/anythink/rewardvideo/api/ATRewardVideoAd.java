/* Stand-in for a TopOn rewarded video: no network or video; a load succeeds on the main looper and a show plays straight through. */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    private final String placementId;
    private ATRewardVideoExListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
        Log.i(TAG, "new ad, placement " + placementId + " for " + context);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void setAdListener(ATRewardVideoExListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "load placement " + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener == null) {
                Log.w(TAG, "loaded, but no listener set");
                return;
            }
            listener.onRewardedVideoAdLoaded();
        });
    }

    /**
     * show calls start, reward, end and close one after another before it returns, while TopOn's
     * own ad opens a full-screen video and reports these callbacks as it plays.
     */
    public void show(Activity activity) {
        Log.i(TAG, "show placement " + placementId + " ready=" + ready + " on " + activity);
        ATRewardVideoExListener l = listener;
        if (l == null) {
            Log.w(TAG, "no listener set, nothing shown");
            return;
        }
        ATAdInfo info = new ATAdInfo(placementId);
        if (!ready) {
            l.onRewardedVideoAdPlayFailed(new AdError("-1", "ad not ready"), info);
            return;
        }
        ready = false;
        l.onRewardedVideoAdPlayStart(info);
        l.onReward(info);
        l.onRewardedVideoAdPlayEnd(info);
        l.onRewardedVideoAdClosed(info);
    }
}
