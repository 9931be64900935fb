/* Stand-in for a GroMore rewarded video: no network or video; a load succeeds on the main looper and a show plays straight through. */
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.Collections;
import java.util.List;

public class GMRewardAd {
    private static final String TAG = "GMRewardAd";
    private final String slotId;
    private GMAdSlotRewardVideo slot;
    private GMRewardedAdListener listener;
    private boolean loaded;
    private boolean ready;
    private boolean destroyed;

    public GMRewardAd(Activity activity, String slotId) {
        this.slotId = slotId;
        Log.i(TAG, "new ad, slot " + slotId + " for " + activity);
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        this.slot = slot;
        Log.i(TAG, "loadAd slot " + slotId + ":" + slot);
        // A load here never reports onRewardVideoLoadFail, which the real SDK can.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                Log.i(TAG, "load of destroyed ad dropped, slot " + slotId);
                return;
            }
            loaded = true;
            ready = true;
            callback.onRewardVideoAdLoad();
            if (!destroyed) {
                callback.onRewardVideoCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        Log.i(TAG, "showRewardAd slot " + slotId + " ready=" + ready + " on " + activity);
        GMRewardedAdListener l = listener;
        if (l == null) {
            Log.w(TAG, "no listener set, nothing shown");
            return;
        }
        if (!ready) {
            l.onRewardedAdShowFail(new AdError(-1, "ad not ready, slot " + slotId));
            return;
        }
        // Every callback fires inside this call, never a skip, click or video error; the real SDK
        // plays the video in its own screen and calls back later.
        ready = false;
        l.onRewardedAdShow();
        l.onRewardVerify(new RewardItem(slot.getRewardName(), slot.getRewardAmount()));
        l.onVideoComplete();
        l.onRewardedAdClosed();
    }

    public void destroy() {
        Log.i(TAG, "destroy slot " + slotId);
        destroyed = true;
        ready = false;
        listener = null;
    }

    public List<String> getAdLoadInfoList() {
        return Collections.singletonList("slot=" + slotId + " loaded=" + loaded + " ready=" + ready);
    }
}
