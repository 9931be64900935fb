/*
 * Initializes the mediation SDK once per process with a fixed configuration. buildV2Config sets
 * the app id and name, segmentation user info, per-network options and a privacy setting, and
 * ensureInitialized passes that config to GMMediationAdSdk.initialize behind the static sInit
 * flag. init is the public entry point, and initUnitySdkBanner hands an activity to the SDK for
 * banners.
 */
package com.talveto.flowertown.pangle;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;

import java.util.HashMap;
import java.util.Map;

public class TTAdManagerHolder {

    /**
     * Set after the first initialize so that later init calls do nothing for the rest of the
     * process.
     */
    public static boolean sInit;


    public static void ensureInitialized(Context context) {
        if (!sInit) {
            GMMediationAdSdk.initialize(context, buildV2Config(context));
            sInit = true;
        }
    }

    public static GMAdConfig buildV2Config(Context context) {
        /**
         * 设置用于分流的用户信息
         */
        GMConfigUserInfoForSegment userInfo = new GMConfigUserInfoForSegment();
        userInfo.setUserId("msdk-demo");
        userInfo.setGender("male");
        userInfo.setChannel("msdk-channel");
        userInfo.setSubChannel("msdk-sub-channel");
        userInfo.setAge(999);
        userInfo.setUserValueGroup("msdk-demo-user-value-group");
        Map<String, String> customInfo = new HashMap<>();
        customInfo.put("aaaa", "test111");
        customInfo.put("bbbb", "test222");
        userInfo.setCustomInfos(customInfo);

        return new GMAdConfig.Builder()
                .setAppId("YOUR_APP_ID")
                .setAppName("鲜花小镇")
                //是否是调试模式
                .setDebug(false)
                .setPublisherDid(getAndroidId(context))
                .setOpenAdnTest(false)
                .setConfigUserInfoForSegment(userInfo)
                //其他广告平台SDK配置信息。PangleOption=穿山甲。
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false)
                        .setTitleBarTheme(1)
                        .setAllowShowNotify(true)
                        .setAllowShowPageWhenScreenLock(true)
                        .setDirectDownloadNetworkType(4, 3)
                        .setIsUseTextureView(true)
                        .setNeedClearTaskReset()
                        .setKeywords("")
                        .build())


                .setPrivacyConfig(new GMPrivacyConfig() {
                    // Answers true so the SDK is permitted to read phone state.
                    @Override
                    public boolean isCanUsePhoneState() {
                        return true;
                    }

                })

                .build();
    }
    /**
     * Returns null instead of throwing when the settings lookup fails; the exception is only
     * printed.
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    public static void init(Context appContext) {
        ensureInitialized(appContext);
    }


    public static void initUnitySdkBanner(final Activity appContext) {
        GMMediationAdSdk.initUnityForBanner(appContext);
    }

}
