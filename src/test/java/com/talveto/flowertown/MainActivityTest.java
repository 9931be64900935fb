/*
 * Exercises MainActivity's bridge to the game: each test starts the activity with main(n), whose n
 * appears as the examine query value, calls game-facing functions by name through
 * egretNative.callFromGame, and reads what was sent back to the game or written to the log.
 * Covered are engine start-up and the back key, rewarded ads from two ad providers, system and
 * tracking queries, the device-id fallback, the visitor account, clipboard, reports, the policy
 * page, engine state logging and quitting.
 */
package com.talveto.flowertown;

import static com.talveto.flowertown.AppRun.js;
import static com.talveto.flowertown.AppRun.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.talveto.flowertown.pangle.TTAdManagerHolder;
import com.talveto.flowertown.topon.RewardVideoAdActivity;
import com.talveto.flowertown.utils.Util;
import com.bytedance.msdk.api.AdError;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns only the message text of each entry logged under tag, in logging order, so tests can
     * call contains with plain strings.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startsTheEngineWithTheBuiltInGameAndSwallowsBack() {
        MainActivity main = main(0);
        assertTrue(main.egretNative.gameUrl.startsWith(main.getString(R.string.assets_game_url) + "?examine=0"));
        assertEquals(main.getFilesDir().getAbsolutePath() + "/preload/", main.egretNative.config.preloadPath);
        // Exactly 23 named functions must be registered with the engine; adding or removing a
        // bridge function changes this count.
        assertEquals(23, main.egretNative.interfaces.size());
        assertEquals(main.rootLayout, main.backgroundView.getParent());
        // onKeyDown returns true for BACK, so the key is consumed rather than passed on.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        main.egretNative.callFromGame("hideBackground", "");
        // The removal is checked only after AppRun.idle(), letting any posted work run first.
        AppRun.idle();
        assertNull(main.backgroundView.getParent());
    }

    @Test
    public void rewardAdRewardsTheGameAndTracksIt() {
        main(1);
        assertEquals("true", js("TTRewardVideoAd", "{\"userID\":\"u1\"}", "TTRewardVideoAd-js"));
        // A shown reward ad is tracked as a click with platform csj and the configured slot id,
        // and the userID JSON reaches AppLog as a watch_ad event.
        assertTrue(logs("Tracking").contains("adClick platform=csj adId=YOUR_CSJ_SLOT_ID"));
        assertTrue(logs("AppLog").contains("event watch_ad {\"userID\":\"u1\"}"));
    }

    @Test
    public void failedVideoAnswersFalseAndPreloadsTheNext() {
        MainActivity main = main(1);
        main.rewardHelper.rewardListener.onVideoError();
        assertEquals("false", AppRun.sent("TTRewardVideoAd-js"));
        // After a video error the helper is already loading the next ad, so a further doLoadAd
        // call only shows the please-wait toast.
        assertTrue(main.rewardHelper.loading);
        main.rewardHelper.doLoadAd("slot", 1);
        assertEquals("广告正在加载中，请耐心等待", ShadowToast.getTextOfLatestToast());
        // The earlier answer is removed so the next assertion proves that a show failure sends
        // false again, not that the old value is still there.
        main.egretNative.sentToGame.remove("TTRewardVideoAd-js");
        main.rewardHelper.rewardListener.onRewardedAdShowFail(new AdError(-1, "not shown"));
        assertEquals("false", AppRun.sent("TTRewardVideoAd-js"));
    }

    @Test
    public void topOnRewardVideoRewardsAndFinishes() {
        main(1);
        RewardVideoAdActivity ad = Robolectric.buildActivity(RewardVideoAdActivity.class).setup().get();
        AppRun.waitUntil(() -> "true".equals(AppRun.sent("TTRewardVideoAd-js")));
        assertTrue(ad.isFinishing());
        // left before its video loaded: nothing is shown
        Robolectric.buildActivity(RewardVideoAdActivity.class).create().destroy();
        // Lets the load posted before destroy run, so any exception from it fails this test.
        AppRun.idle();
    }

    @Test
    public void answersTheGamesQueries() throws Exception {
        MainActivity main = main(1);
        JSONObject info = new JSONObject(js("TTGetSystemInfoSync", "", "TTGetSystemInfoSync-js"));
        assertEquals("android", info.getString("platform"));
        // These fixed values belong to this build: version name 1.0.32, version code 32 and
        // package id 0.
        assertEquals("1.0.32", info.getString("version"));
        assertEquals("0", js("TTGetPackageId", "", "TTGetPackageId-js"));
        assertEquals("32", js("TTGetVersionCode", "", "TTGetVersionCode-js"));
        assertEquals(MainApplication.getOaid(), js("TTGetUniqueIdentifier", "", "TTGetUniqueIdentifier-js"));
        JSONObject context = new JSONObject(js("TTGetTrackingContext", "", "TTGetTrackingContext-js"));
        assertEquals("YOUR_TRACKINGIO_APP_KEY", context.getString("appKey"));
        assertEquals(MainApplication.getOaid(), context.getString("oaid"));
        main.egretNative.callFromGame("TTShowToast", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uniqueIdentifierFallsBackOnTheDeviceIdOnlyWhenPermitted() {
        MainActivity main = main(1);
        // With no OAID, the identifier falls back on the device id while the 111 permission result
        // is GRANTED, and on ANDROID_ID after a DENIED result.
        MainApplication.setOaid(null);
        shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        main.onRequestPermissionsResult(111, new String[] {"p"}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("imei-1", Util.getUniqueIdentifier());
        main.onRequestPermissionsResult(111, new String[] {"p"}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID), Util.getUniqueIdentifier());
        // acknowledgePermission answers the game's TTRequestPermission channel with result true.
        main.acknowledgePermission();
        assertEquals("{\"result\":true}", AppRun.sent("TTRequestPermission-js"));
    }

    @Test
    public void visitorAccountIsStoredAndRetrieved() {
        main(1);
        // Before anything is stored, retrieval answers an empty string rather than nothing.
        assertEquals("", js("TTRetrieveVisitorAccountId", "", "TTRetrieveVisitorAccountId-js"));
        MainActivity.instance.egretNative.callFromGame("TTStoreVisitorAccountId", "visitor-42");
        assertEquals("visitor-42", js("TTRetrieveVisitorAccountId", "", "TTRetrieveVisitorAccountId-js"));
    }

    @Test
    public void copiesToTheClipboard() {
        MainActivity main = main(1);
        assertEquals("邀请码 123", js("TTCopyToClipboard", "邀请码 123", "TTCopyToClipboard-js"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reportsAndTrackingReachAppLogAndTrackingIO() {
        MainActivity main = main(1);
        // reportData that parses as JSON is logged as that object; plain text such as shop is
        // wrapped as {"data":"shop"}.
        main.egretNative.callFromGame("TTReport", "{\"dataType\":\"level_up\",\"reportData\":\"{\\\"level\\\":3}\"}");
        main.egretNative.callFromGame("TTReport", "{\"dataType\":\"tap\",\"reportData\":\"shop\"}");
        assertTrue(logs("AppLog").contains("event level_up {\"level\":3}"));
        assertTrue(logs("AppLog").contains("event tap {\"data\":\"shop\"}"));
        main.egretNative.callFromGame("TTTrackingIO", "{\"dataType\":\"SetRegister\",\"accountId\":\"a1\"}");
        main.egretNative.callFromGame("TTTrackingIO", "{\"dataType\":\"SetLogin\",\"accountId\":\"a1\"}");
        main.egretNative.callFromGame("TTTrackingIO", "{\"dataType\":\"SetEvent\",\"eventName\":\"buy\"}");
        // TestSample is logged under TrackingManager, not Tracking, with its msg.
        main.egretNative.callFromGame("TTTrackingIO", "{\"dataType\":\"TestSample\",\"msg\":\"hi\"}");
        assertTrue(logs("Tracking").containsAll(List.of("register accountId=a1", "login accountId=a1", "event buy")));
        assertTrue(logs("TrackingManager").contains("TrackingIO 测试: hi"));
    }

    @Test
    public void nativePolicyOpensThePolicyPage() {
        MainActivity main = main(1);
        main.egretNative.callFromGame("TTShowNativePolicy", "{\"alertType\":\"Service\"}");
        ConsentTest.assertPolicy(shadowOf(main).getNextStartedActivity(), "Service", "用户协议");
    }

    @Test
    public void engineStatesAndErrorsAreLogged() {
        MainActivity main = main(1);
        main.egretNative.callFromGame("@onState", "{\"state\":\"running\"}");
        main.egretNative.callFromGame("@onError", "{\"error\":\"load\"}");
        // A payload that is not JSON is logged as an analysis failure instead of failing the call.
        main.egretNative.callFromGame("@onError", "not json");
        main.egretNative.callFromGame("TTLoginWX", "wx-login");
        assertTrue(logs("MainActivity").containsAll(List.of("stateEngineRunning", "errorLoadFailed",
                "onError message failed to analyze", "wx-login")));
        // Called last with no assertion: it only has to return without throwing.
        TTAdManagerHolder.initUnitySdkBanner(main);
    }

    @Test
    public void quitFinishesEveryScreen() {
        MainActivity main = main(1);
        // TTQuit answers on a channel name no test reads; only the exit and the finishing activity
        // are checked.
        assertTrue(AppRun.exits(() -> js("TTQuit", "", "none")));
        assertTrue(main.isFinishing());
    }
}
