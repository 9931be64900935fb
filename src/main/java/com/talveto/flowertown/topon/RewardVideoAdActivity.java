/*
 * Loads a rewarded video ad when the activity is created, plays it as soon as it is ready, and
 * reports the outcome to the main activity before closing itself. onCreate calls loadAd, which
 * creates the ad, shows it at once if it is already ready or else starts a load, and attaches a
 * listener. The listener shows the ad once loading finishes, sends "true" on reward and "false" on
 * a load or play failure. The activity finishes when playback ends, the ad is closed, or either
 * failure occurs. loadAd, the listener and onDestroy share the rewardVideoAd field.
 */
package com.talveto.flowertown.topon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoExListener;
import com.talveto.flowertown.MainActivity;
import com.talveto.flowertown.R;
import com.talveto.flowertown.add.AdCode;

public class RewardVideoAdActivity extends Activity {

    public static final String TAG = RewardVideoAdActivity.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);

        // Runs on every creation, so a recreated activity starts a fresh ad request.
        loadAd("YOUR_PLACEMENT_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
    }

    public ATRewardVideoAd rewardVideoAd;

    public final void loadAd(String placementId) {
        // Each call replaces the field, and the listener reads the field rather than a captured
        // copy, so callbacks act on whichever ad is current.
        rewardVideoAd = new ATRewardVideoAd(this, placementId);
        if (rewardVideoAd.isAdReady()) {
            rewardVideoAd.show(this);
        } else {
            rewardVideoAd.load();
        }
        rewardVideoAd.setAdListener(new ATRewardVideoExListener() {

            @Override
            public void onReward(final ATAdInfo entity) {
                Log.e(TAG, "onReward:\n" + entity.toString());
                // Only this callback reports success; the activity stays open until a play end,
                // close or failure callback finishes it.
                MainActivity.jsEvent(AdCode.RewardVideoAd, "true");
            }

            @Override
            public void onRewardedVideoAdPlayStart(final ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayStart:\n" + entity.toString());
            }

            @Override
            public void onRewardedVideoAdPlayEnd(final ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayEnd:\n" + entity.toString());
                RewardVideoAdActivity.this.finish();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(final AdError adError, final ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayFailed error:" + adError.getFullErrorInfo());
                // Sends the same "false" code as a load failure, so the caller cannot tell which
                // step failed.
                MainActivity.jsEvent(AdCode.RewardVideoAd, "false");
                RewardVideoAdActivity.this.finish();
            }

            @Override
            public void onRewardedVideoAdClosed(final ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdClosed:\n" + entity.toString());
                RewardVideoAdActivity.this.finish();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(final ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayClicked:\n" + entity.toString());
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "onRewardedVideoAdLoaded");
                // Shows as soon as loading completes, so the video plays without further input; not
                // once onDestroy has let the ad go.
                if (rewardVideoAd != null) {
                    rewardVideoAd.show(RewardVideoAdActivity.this);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(final AdError errorCode) {
                Log.i(TAG, "onRewardedVideoAdFailed error:" + errorCode.getFullErrorInfo());
                // A load failure ends the flow here, since no loaded callback will follow to show
                // the ad.
                MainActivity.jsEvent(AdCode.RewardVideoAd, "false");
                RewardVideoAdActivity.this.finish();
            }

            @Override
            public void onDeeplinkCallback(final ATAdInfo entity, boolean isSuccess) {
                Log.i(TAG, "onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);
            }
        });
    }

}
