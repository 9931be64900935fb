/*
 * Holds process-wide state: a static reference to the Application, a list of activities without
 * duplicates that can all be finished at once, and the device ID received from DemoHelper.
 * onCreate registers MyActivityLifecycleCallbacks. init, which LaunchActivity calls from
 * checkUpdateGame, starts TTAdManagerHolder and TrackingManager and asks DemoHelper for IDs, whose
 * callback stores them in the static oaid field that the static getters read.
 */
package com.talveto.flowertown;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.talveto.flowertown.pangle.TTAdManagerHolder;
import com.talveto.flowertown.trackingio.DemoHelper;
import com.talveto.flowertown.trackingio.TrackingManager;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
    /*穿山甲的平台ID*/
    public static final String AdPlatformPangle = "csj";//平台的ID
    public static final String AdPlatformPangleAdId = "YOUR_PANGLE_APP_ID";//穿山甲的 Appid

    /**
     * Stays null until onCreate runs, so getApplication called before that returns null.
     */
    public static Application application;
    public static Application getApplication() {
        return application;
    }

    public MyActivityLifecycleCallbacks lifecycleCallbacks;

    public List<Activity> activities = new ArrayList<>();  //当前app 所有加进 MainApplication里的Activity

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        application = this;

        //Register app lifecycle callback
        lifecycleCallbacks = new MyActivityLifecycleCallbacks(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 将Activity添加到列表中
     */
    public void addIntoList(Activity activity) {
        // indexOf uses equals, which for activities is identity, so adding the same instance twice
        // leaves one entry.
        if (activities.indexOf(activity) == -1) {  //当前 没有这个activity
            Log.d("MainApplication", "allAddedActivities 当前数目:" + activities.size());
            Log.d("MainApplication", "即将添加: " + activity.getComponentName());
            activities.add(activity);
            Log.d("MainApplication", "allAddedActivities 添加后数目:" + activities.size());
        }
    }

    /**
     * 将Activity从列表中移除
     */
    public void removeFromList(Activity activity) {
        if (activities.indexOf(activity) != -1) {  //当前 有这个activity
            Log.d("MainApplication", "allAddedActivities 当前数目:" + activities.size());
            Log.d("MainApplication", "即将移除: " + activity.getComponentName());
            activities.remove(activity);
            Log.d("MainApplication", "allAddedActivities 移除后数目:" + activities.size());
        }
    }

    /**
     * 关闭所有已打开的Activity
     */
    public void shutAll() {
        Log.d("MainApplication", "allAddedActivities 总数目:" + activities.size());
        // Finishes each tracked activity, clears the list, then System.exit(0) ends the process,
        // so nothing after this call runs.
        for (int i = 0; i < activities.size(); i++) {
            Log.d("MainApplication", "即将执行 " + activities.get(i).getComponentName() + " 的finish");
            activities.get(i).finish();
        }
        activities.clear();

        System.exit(0);//正常退出App
    }

    //初始化
    public void init() {
        Log.d("MainApplication", "当前SHA1:" + AppSigning.getSha1(this));
        TTAdManagerHolder.init(this);//穿山甲
        TrackingManager.init(this, "YOUR_TRACKINGIO_APP_KEY",  "_default_");/*tracking io*/

        // The IDs arrive later through idsUpdater.OnIdsAvalid, not as a return value.
        DemoHelper helper = new DemoHelper(idsUpdater);
        helper.getDeviceIds(getApplicationContext());
    }

    /**
     * Stores the received string as the static oaid.
     */
    public DemoHelper.AppIdsUpdater idsUpdater = new DemoHelper.AppIdsUpdater(){
        @Override
        public void OnIdsAvalid(@NonNull String ids) {//获取到了ids
            Log.e("++++++ids: ", ids);
            setOaid(ids);
            Log.d("OAIDTEST", "MainApplication 内拿到了oaid："+getOaidValue());
        }
    };


    // 是否支持oaid 标志
    public static boolean supportOaid = true;
    // oaid
    public static String oaid;
    // 包ID
    public static int packageId;
    // 获取oaid 错误码
    public static int errorCode;
    public static String getOaid() { return oaid; }
    public static boolean isSupportOaid() {
        return supportOaid;
    }
    /**
     * Returns the same field as getOaid.
     */
    public static String getOaidValue() { return oaid; }
    /**
     * errorCode defaults to 0 and is returned as text, for example "0".
     */
    public static String getErrorCode() { return String.valueOf(errorCode); }
    /**
     * Returns its own argument after storing it.
     */
    public static String setOaid(String oaid) {MainApplication.oaid = oaid;return oaid;}
    public static void setIsSupportOaid(boolean isSupported) { supportOaid = isSupported; }
    /**
     * Sets both the support flag and the error code in one call.
     */
    public static void setIsSupportOaid(boolean isSupported, int errorCode) {supportOaid = isSupported;
        MainApplication.errorCode = errorCode;
    }
}
