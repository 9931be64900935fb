/*
 * Loads and plays a rewarded video ad through the mediation SDK and reports the outcome to the
 * game with MainActivity.jsEvent as "true" or "false". After init, loadAd waits for the SDK config
 * if needed and builds a GMRewardAd. The load callbacks then call showRewardAd, which plays only
 * when showOnLoad was requested. Closing, failing or erroring goes through reset, which drops the
 * ad and preloads another without showing it, so a later loadAd(true, ...) can play it at once.
 * The loading and shown flags are shared by all these paths to block overlapping loads and double
 * plays.
 */
package com.talveto.flowertown.pangle;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.msdk.adapter.TToast;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.talveto.flowertown.MainActivity;
import com.talveto.flowertown.add.AdCode;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RewardHelper {
    /**
     * The single ad this helper owns; it is destroyed and replaced on every new load and set to
     * null by reset.
     */
    public GMRewardAd rewardAd;
    /**
     * True from the start of a load request until a load, cache or failure callback arrives;
     * doLoadAd refuses to start another load in between.
     */
    public boolean loading;
    /**
     * Set true by the loaded and cached callbacks and false on load failure.
     */
    public boolean adLoaded;
    public String userId;
    /**
     * When false the ad is only preloaded and showRewardAd does nothing, as after reset.
     */
    public boolean showOnLoad;
    public Activity activity;
    public String slotId;
    public String defaultSlotId;
    /**
     * Chooses the slot used when the load waits for the config callback: slotId with orientation 1
     * when true, otherwise defaultSlotId with orientation 2.
     */
    public boolean slotConfigured;
    /**
     * Cleared at each doLoadAd and set once playback starts, so the loaded and cached callbacks,
     * which both call showRewardAd, start at most one playback.
     */
    public boolean shown = false;

    /**
     * Must run before loadAd, since doLoadAd builds the ad against this activity and with slotId.
     */
    public void init(Activity activity) {
        // 兜底广告位（本地默认配置）
        defaultSlotId = "YOUR_REWARD_SLOT_ID";
        // 加载广告使用的广告位
        slotId = "YOUR_REWARD_SLOT_ID";
        this.activity = activity;
    }

    public void loadAd(boolean showOnLoad, String userId) {
        this.showOnLoad = showOnLoad;
        this.userId = userId;
        // Orientation 1 is used for every direct load; only the config-callback fallback passes
        // another value.
        loadAdWhenConfigReady(slotId, 1);
    }

    public final void loadAdWhenConfigReady(String slotId, int orientation) {
        // 判断config配置文件是否获取成功
        if (GMMediationAdSdk.configLoadSuccess()) {
            // 当前config配置存在，直接加载广告
            Log.e("RewardHelper", "load ad 当前config配置存在，直接加载广告");
            doLoadAd(slotId, orientation);
        } else {
            Log.e("RewardHelper", "load ad 当前config配置不存在，正在请求config配置....");
            // 当前config配置不存在，正在请求config配置并设置请求结果回调
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }
    public GMSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e("RewardHelper", "load ad 在config 回调中加载广告");
            if (slotConfigured) {
                doLoadAd(slotId, 1);
            } else {
                // 否则使用兜底广告位（本地默认配置）加载
                doLoadAd(defaultSlotId, 2);
            }
        }
    };
    public final void doLoadAd(String slotId, int orientation) {
        // 如果正在加载，则不需要主动调用加载广告的方法，避免重复加载
        if (loading) {
            TToast.show(activity, "广告正在加载中，请耐心等待");
            return;
        }
        // Reset here so the ad about to be played or loaded can be shown even if an earlier one
        // was.
        shown = false;
        // A preloaded ad left by reset is played directly, without another network load.
        if (rewardAd != null && rewardAd.isReady()) {
            Log.e("RewardHelper", "loadAd--无需加载广告，直接播放");
            showRewardAd();
        } else {
            if (rewardAd != null) {
                // The old instance is released before being replaced, since only one is kept.
                rewardAd.destroy();
            }
            rewardAd = new GMRewardAd(activity, slotId);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("pangle", "pangle media_extra");
            hashMap.put("gdt", "gdt custom data");
            hashMap.put("ks", "ks custom data");
            // Audio starts muted at volume 0, and the reward name, reward amount 3 and user id are
            // attached to the request.
            GMAdSlotRewardVideo mRewardAdSlot = new GMAdSlotRewardVideo.Builder()
                    .setMuted(true)
                    .setVolume(0.0f)
                    .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                    .setCustomData(hashMap)
                    // 设置激励项
                    .setRewardName("激励视频")
                    .setRewardAmount(3)
                    .setUserID(userId)
                    .setUseSurfaceView(true)
                    .setOrientation(orientation) // 期望视频的播放方向
                    .build();
            // Set just before loadAd so that a second call arriving while this request is pending
            // is turned away by the check above.
            loading = true;
            rewardAd.loadAd(mRewardAdSlot, new GMRewardedAdLoadCallback() {

                        @Override
                        public void onRewardVideoAdLoad() {
                            adLoaded = true;
                            Log.e("RewardHelper", "load RewardVideo ad success !" + RewardHelper.this.rewardAd.isReady());
                            if (RewardHelper.this.rewardAd != null) {
                                Log.d("RewardHelper", "reward ad loadinfos: " + RewardHelper.this.rewardAd.getAdLoadInfoList());
                            }
                            loading = false;
                            showRewardAd(); // 广告加载成功，根据需要播放
                        }

                        @Override
                        public void onRewardVideoCached() {
                            // Both this and onRewardVideoAdLoad may call showRewardAd; the shown
                            // flag lets only the first one play.
                            Log.d("RewardHelper", "onRewardVideoCached...." + "缓存成功" + RewardHelper.this.rewardAd.isReady());
                            adLoaded = true;
                            loading = false;
                            showRewardAd(); // 广告缓存成功，根据需要播放
                        }

                        @Override
                        public void onRewardVideoLoadFail(AdError adError) {
                            adLoaded = false;
                            Log.e("RewardHelper", "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                            if (rewardAd != null) {
                                Log.d("RewardHelper", "reward ad loadinfos: " + rewardAd.getAdLoadInfoList());
                            }
                            // The game is told the reward failed before a replacement is preloaded
                            // through reset.
                            MainActivity.jsEvent(AdCode.RewardVideoAd, "false");
                            // Must be cleared before reset, or the reload inside reset would hit
                            // the loading guard and stop with a toast.
                            loading = false;
                            reset();
                        }
                    }
            );
        }
    }

    public final void showRewardAd() {
        if (!shown) {
            // With showOnLoad false, as in the preload started by reset, the ad stays ready until
            // the next doLoadAd plays it.
            if (showOnLoad) {
                // The listener is attached just before showing so the playback callbacks below
                // reach this helper.
                rewardAd.setRewardAdListener(rewardListener);
                rewardAd.showRewardAd(RewardHelper.this.activity);
                shown = true;
            }
        }
    }

    public GMRewardedAdListener rewardListener = new GMRewardedAdListener() {
        @Override
        public void onRewardClick() {
            Log.d("RewardHelper", "onRewardClick");
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            Log.d("RewardHelper", "onRewardVerify");
            // Success is reported here and also from onVideoComplete.
            MainActivity.jsEvent(AdCode.RewardVideoAd, "true");
        }

        @Override
        public void onRewardedAdClosed() {
            Log.d("RewardHelper", "onRewardedAdClosed");
            // Closing the ad discards it and preloads the next one without showing it.
            reset();
        }

        @Override
        public void onRewardedAdShow() {
            Log.d("RewardHelper", "onRewardedAdShow");
        }

        @Override
        public void onRewardedAdShowFail(@NonNull @NotNull AdError error) {
            // A null error is shown as code 0 with an empty message.
            TToast.show(activity, "激励onRewardedAdShowFail！ errCode: " + (error !=null ? error.thirdSdkErrorCode : 0) + ", errMsg: " + (error != null ? error.thirdSdkErrorMessage : ""));
            Log.d("RewardHelper", "onRewardedAdShowFail, errCode: " + (error !=null ? error.thirdSdkErrorCode : 0) + ", errMsg: " + (error != null ? error.thirdSdkErrorMessage : ""));
            MainActivity.jsEvent(AdCode.RewardVideoAd, "false");
            reset();
        }

        @Override
        public void onVideoComplete() {
            Log.d("RewardHelper", "onVideoComplete");
            MainActivity.jsEvent(AdCode.RewardVideoAd, "true");
        }

        @Override
        public void onVideoError() {
            Log.d("RewardHelper", "onVideoError");
            MainActivity.jsEvent(AdCode.RewardVideoAd, "false");
            reset();
        }

        @Override
        public void onSkippedVideo() {
        }

    };

    /**
     * Destroys the current ad and calls loadAd with showOnLoad false and the last user id, so a
     * fresh ad is cached in the background; the next loadAd(true, ...) reaches doLoadAd, finds it
     * ready and plays it.
     */
    public void reset() {
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
        loadAd(false, userId);
    }

}
