/*
 * Static wrapper around the TrackingIO SDK. init stores the app key and channel and starts the
 * SDK, and the report methods then forward register, login, ad click and custom events to it.
 */
package com.talveto.flowertown.trackingio;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.reyun.tracking.sdk.Tracking;

/**
 * TrackingIO(热云) 上报
 */
public class TrackingManager {
    private static final String TAG = "TrackingManager";
    // init 时的 appKey 和渠道，Util.extractReyunContext 读取
    public static String appKey;
    public static String channel;

    public static void init(Context context, String appKey, String channel) {
        TrackingManager.appKey = appKey;
        TrackingManager.channel = channel;
        // The SDK takes an Application, so the application context is cast; this lets init accept
        // any Context.
        Tracking.initWithKeyAndChannelId((Application) context.getApplicationContext(), appKey, channel);
        Log.d(TAG, "TrackingIO 初始化, channel: " + channel);
    }

    public static void reportAdClick(String adPlatform, String adId) {
        Tracking.setAdClick(adPlatform, adId);
    }

    public static void reportRegister(String accountId) {
        Tracking.setRegisterWithAccountID(accountId);
    }

    public static void reportLogin(String accountId) {
        Tracking.setLoginSuccessBusiness(accountId);
    }

    public static void reportEvent(String eventName) {
        Tracking.setEvent(eventName);
    }

    /**
     * Only logs the message and does not call the SDK.
     */
    public static void testSample(String msg) {
        Log.d(TAG, "TrackingIO 测试: " + msg);
    }
}
