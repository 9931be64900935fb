/*
 * Hosts an Egret native game engine and connects the game's JavaScript to platform features: ads,
 * WeChat and Alipay, analytics, clipboard, APK download and install, and policy screens. onCreate
 * sets the static instance, configures the engine, registers every named bridge callback, and only
 * then initializes the engine with a game URL chosen by the "Examine" extra. The game calls a
 * native interface by name. Replies go back through the static jsEvent, which maps an AdCode
 * action to a "-js" interface name and sends it through the instance's send2JS. The engine's
 * preloadPath is shared state: the visitor-account handlers use it as the base of their storage
 * directory. An APK download leads to installApk, which may detour through the unknown-sources
 * settings screen and resume in onActivityResult with request code 1.
 */
package com.talveto.flowertown;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.talveto.flowertown.add.AdCode;
import com.talveto.flowertown.alipay.AlipayManager;
import com.talveto.flowertown.pangle.RewardHelper;
import com.talveto.flowertown.policy.PolicyActivity;
import com.talveto.flowertown.rangersapplog.RangersAppLogManager;
import com.talveto.flowertown.trackingio.TrackingManager;
import com.talveto.flowertown.utils.DownloadUtils;
import com.talveto.flowertown.utils.HookUtils;
import com.talveto.flowertown.utils.Util;
import com.talveto.flowertown.wxapi.WeChatManager;
import com.google.gson.JsonObject;
import com.kwad.sdk.api.core.fragment.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import me.jessyan.progressmanager.body.ProgressInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    public static final String appState = "state";
    public static final String appError = "error";
    /**
     * Assigned at the start of onCreate. The static jsEvent and several callbacks reach the
     * activity through it, so calling jsEvent before onCreate throws a NullPointerException.
     */
    public static MainActivity instance;
    /**
     * These state and error values are the switch labels in logEngineState and logErrorState. They
     * must stay compile-time constants for those switches to compile.
     */
    public static final String stateEngineStarted = "starting";
    public static final String stateEngineRunning = "running";
    public static final String errorLoadFailed = "load";
    public static final String errorJSCorrupted = "stopRunning";
    /**
     * Created in onCreate. onPause and onResume forward to it.
     */
    EgretNativeAndroid egretNative;
    /**
     * Assigned in preloadRewardVideo, the last step of a successful onCreate. TTRewardVideoAd
     * calls loadAd on it to queue the next video.
     */
    RewardHelper rewardHelper;

    /**
     * Image laid over the engine view until the game calls hideBackground.
     */
    ImageView backgroundView = null;
    FrameLayout rootLayout = null;
    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     * Results with other codes are ignored.
     */
    int permissionRequestCode = 111;
    /**
     * Lazily built by getPolicyIntent and then reused for every later request of the same policy
     * type.
     */
    protected Intent termsIntent;
    protected Intent serviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any engine setup, so that callbacks and jsEvent can find this activity.
        instance = this;
        Log.d(TAG, "MainActivity - onCreate, MainActivity.instance 创建完成");
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // HookUtils is applied twice, once to the application context and once to this activity,
        // each with its own label.
        HookUtils.hookMacAddress("Z-Application", getApplicationContext());
        HookUtils.hookMacAddress("Z-Activity", this);
        WeChatManager.getInstance().regToWx(this);
        AlipayManager.getInstance().init(this);
        RangersAppLogManager.getInstance().init(this, LaunchActivity.instance);
        Intent intent = getIntent();
        // Both extras fall back to defaults when absent. Examine is 0 and clearCache is false;
        // clearCache is passed straight into the engine config.
        int examine = intent.getIntExtra("Examine", 0);
        boolean clearCache = intent.getBooleanExtra("clearCache", false);

        egretNative = new EgretNativeAndroid(this);

        // If this check fails, onCreate returns before registering interfaces, setting content,
        // adding the background or creating rewardHelper.
        if (!egretNative.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        egretNative.config.showFPS = false;
        egretNative.config.fpsLogTime = 60;
        egretNative.config.disableNativeRender = true;
        egretNative.config.clearCache = clearCache;
        egretNative.config.loadingTimeout = 0;
        egretNative.config.immersiveMode = true;
        egretNative.config.useCutout = true;
        // The private file path is concatenated with a string resource. TTStoreVisitorAccountId
        // and TTRetrieveVisitorAccountId append "account" directly to this value. The resource
        // must therefore end with a path separator for "account" to become a subdirectory.
        egretNative.config.preloadPath = Util.getPrivateFilePath(this) + getResources().getString(R.string.preloadPath);
        Log.i(TAG, "引擎preloadPath:" + egretNative.config.preloadPath);
        // Callbacks are registered before initialize is called, so they are in place before the
        // engine starts loading the game URL.
        registerJsInterfaces();

        // Examine 0 loads the assets URL with a fixed query string. Any other value loads the
        // preload URL with only the examine parameter; for example, 2 gives
        // "<preload_game_url>?examine=2".
        if (examine == 0) {
            if (!egretNative.initialize(getResources().getString(R.string.assets_game_url) + "?examine=" + examine + "&pid=YOUR_PID&debug=true&skipGuide=1")) {
                Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (!egretNative.initialize(getResources().getString(R.string.preload_game_url) + "?examine=" + examine)) {
                Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The engine's root layout becomes the content view. It is kept in rootLayout because
        // addBackgroundImage and removeBackgroundView need it, so it must be assigned before
        // addBackgroundImage runs.
        setContentView(egretNative.getRootFrameLayout());
        rootLayout = egretNative.getRootFrameLayout();
        addBackgroundImage();
        preloadRewardVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        egretNative.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        egretNative.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so a back press never closes the game.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Binds each native interface name the game may call to a handler. Handlers that answer do so
     * through jsEvent with an AdCode action, not through a return value.
     */
    private void registerJsInterfaces() {
        // 初始化监听
        egretNative.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Only the "error" field is used. On malformed JSON the handler returns early, so
                // the raw message is not logged, unlike in @onState.
                String error = "";
                try {
                    error = new JSONObject(s).getString(appError);
                    logErrorState(error);
                } catch (JSONException e) {
                    Log.e(TAG, "onError message failed to analyze");
                    return;
                }
                Log.e(TAG, "Native get onError message: " + s);
            }
        });
        // Unlike @onError, a parse failure here falls through, so the raw message is logged either
        // way.
        egretNative.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                String state = "";
                try {
                    state = new JSONObject(s).getString(appState);
                    logEngineState(state);
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + s);
            }
        });
        // Each request reports an ad click and queues the next video for the given userID. If the
        // payload does not parse, userID stays "" and rewardJson stays null, yet the next video is
        // still loaded with the empty ID.
        egretNative.setExternalInterface("TTRewardVideoAd",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "RewardVideoAd" + s);
                TrackingManager.reportAdClick("csj", "YOUR_CSJ_SLOT_ID");//上报打广埋点
                JSONObject rewardJson = null;
                String userID = "";
                try {
                    rewardJson = new JSONObject(s);
                    userID = rewardJson.getString("userID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, String.valueOf(rewardJson));
                RangersAppLogManager.getInstance().DataTracking("watch_ad",s);

                //load新视频
                rewardHelper.loadAd(true,userID);
            }
        });
        // title, content and imageBase64 are all required. A missing field throws JSONException,
        // which is caught, and nothing is shared. The share scene is fixed at 0.
        egretNative.setExternalInterface("TTShareImage",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "TTShareImage: " + s);
                try {
                    JSONObject data = new JSONObject(s);
                    String title = data.getString("title");
                    String description = data.getString("content");
                    String imageBase64 = data.getString("imageBase64");
                    int scene = 0;
                    WeChatManager.getInstance().shareImage(imageBase64, title, description, scene);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        egretNative.setExternalInterface("hideBackground",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                removeBackgroundView();
            }
        });
        egretNative.setExternalInterface("TTLoginQQ",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {

            }
        });
        // The payload is only logged; nothing is sent back to the game.
        egretNative.setExternalInterface("TTLoginWX", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG,s);
            }
        });
        // The payload is shown as plain text, not parsed as JSON, with the activity instance as
        // the toast context.
        egretNative.setExternalInterface("TTShowToast", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Toast.makeText(instance, s, Toast.LENGTH_SHORT).show();
                Log.e(TAG,s);
            }
        });
        // The payload is a bare string, not JSON. Only "wx" triggers an action here, a WeChat
        // login. Registration tracking is recorded for every value, including unmatched ones.
        egretNative.setExternalInterface("TTGetUserInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG,"TTGetUserInfo " + s);
                if (s.equals("fb")) {

                } else if (s.equals("gg")) {

                }
                else if (s.equals("wx")) {
                    WeChatManager.getInstance().loginWeiXin();
                }
                //注册埋点
                RangersAppLogManager.getInstance().DataTrackingRegister(s,true);
            }
        });
        // Despite the name, the answer arrives asynchronously through jsEvent on
        // TTGetSystemInfoSync-js.
        egretNative.setExternalInterface("TTGetSystemInfoSync", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG,"GetSystemInfoSync");
                String result = Util.GetSystemInfo(instance);
                jsEvent(AdCode.GetSystemInfoSync,result);
            }
        });
        egretNative.setExternalInterface("TTGetPackageId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG,"GetPackageId");
                // The Integer is turned into a string by concatenation, so a null packageId is
                // sent as "null".
                jsEvent(AdCode.GetPackageId,""+ MainApplication.packageId);
            }
        });
        // From API 21 the whole application is shut down through MainApplication.shutAll. Older
        // devices fall back to finishAffinity on this activity.
        egretNative.setExternalInterface("TTQuit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "Quit");
                Log.d(TAG,  "用户不同意隐私政策，退出游戏");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d(TAG,  "android版本号21及以上，走 shutAll");
                    ((MainApplication) MainApplication.getApplication()).shutAll();
                }
                else {
                    Log.d(TAG,  "android版本号低于21，走 finishAffinity" );
                    instance.finishAffinity();
                }
            }
        });
        egretNative.setExternalInterface("TTGetTrackingContext", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "GetTrackingContext");
                // extractReyunContext must run first, because reyunContext() returns what it
                // stored.
                Util.extractReyunContext(MainActivity.this);
                jsEvent(AdCode.GetTrackingContext, Util.reyunContext());
            }
        });
        // type, paydata and result are all required, and result is passed on as the order info.
        // Only "wx" and "ali" start a payment; any other type is silently ignored.
        egretNative.setExternalInterface("TTPayAndroid", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "PayAndroid" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String type = jsonObject.getString("type");
                    String paydata = jsonObject.getString("paydata");
                    String orderInfo = jsonObject.getString("result");
                    if (TextUtils.equals(type, "wx")) {
                        WeChatManager.getInstance().prepayWeixin(paydata, orderInfo);
                    }else if (TextUtils.equals(type, "ali")) {
                        AlipayManager.getInstance().prepayAli(paydata, orderInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        egretNative.setExternalInterface("TTGetVersionCode", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "TTGetVersionCode");
                // The version code is formatted as a decimal string, for example 12 gives "12".
                jsEvent(AdCode.GetVersionCode, String.format("%d", Util.getVersionCode(MainActivity.instance)));
            }
        });
        // Expects a JSON payload with a "url" field. A missing field is caught and no download
        // starts.
        egretNative.setExternalInterface("TTDownloadApk", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "TTDownloadApk");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String url = jsonObject.getString("url");
                    downloadApk(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Forwards dataType as the event name and reportData as its value to the app-log tracker.
        // Both fields are required.
        egretNative.setExternalInterface("TTReport", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "TTReport" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String dataType = jsonObject.getString("dataType");
                    String reportData = jsonObject.getString("reportData");
                    RangersAppLogManager.getInstance().DataTracking(dataType,reportData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Overwrites <preloadPath>account/account.txt with the raw payload plus a line separator,
        // creating the directory first if needed. Nothing is sent back to the game.
        egretNative.setExternalInterface("TTStoreVisitorAccountId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                String fileDir = egretNative.config.preloadPath + "account";
                Log.e(TAG, "StoreVisitorAccountId," + s + ",fileDir:" + fileDir);
                File dir = new File(fileDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File accountFile = new File(fileDir, "account.txt");
                try {
                    FileOutputStream fileOutput = new FileOutputStream(accountFile);
                    PrintWriter writer = new PrintWriter(fileOutput);
                    writer.println(s);
                    writer.flush();
                    writer.close();
                    fileOutput.close();
                }
                catch(FileNotFoundException e) {
                    e.printStackTrace();
                    Log.i(TAG, "******* File not found. Did you" +
                            " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Always answers through jsEvent. The answer is "" when the directory or file is missing
        // or reading fails. Lines are joined without separators, so the line break written by
        // TTStoreVisitorAccountId is dropped and the stored payload comes back unchanged.
        egretNative.setExternalInterface("TTRetrieveVisitorAccountId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                String fileDir = egretNative.config.preloadPath + "account";
                Log.e(TAG, "RetrieveVisitorAccountId," + s + ",fileDir:" + fileDir);
                File dir = new File(fileDir);
                String content = "";
                if (!dir.exists()) {
                    Log.e(TAG, "RetrieveVisitorAccountId,没找到目录：" + fileDir);
                } else {
                    Log.e(TAG, "RetrieveVisitorAccountId,找到目录：" + fileDir);
                    File accountFile = new File(fileDir, "account.txt");
                    if (!accountFile.exists()) {
                        Log.e(TAG, "RetrieveVisitorAccountId,没找到文件：" + accountFile.getPath());
                    } else {
                        Log.e(TAG, "RetrieveVisitorAccountId,找到文件：" + accountFile.getPath());
                        StringBuilder text = new StringBuilder();
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(accountFile));
                            String line;

                            while ((line = br.readLine()) != null) {
                                text.append(line);
                            }
                            br.close();
                            content = text.toString();
                        } catch (IOException e) {
                            Log.e(TAG, "Can not read file: " + e.toString());
                        }
                    }
                }
                jsEvent(AdCode.RetrieveVisitorAccountId, content);
            }
        });
        egretNative.setExternalInterface("TTCopyToClipboard", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "CopyToClipboard," + s);
                // Below API 11 the deprecated text ClipboardManager is used. From API 11 a
                // plain-text ClipData is set. Either way the copied text is echoed back to the
                // game.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager)instance.getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(s);
                } else {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", s);
                    cmb.setPrimaryClip(clip);
                }
                jsEvent(AdCode.CopyToClipboard,s);
            }
        });

        // Maps dataType to an int and then dispatches on it. Only TestSample (0), SetRegister (1),
        // SetLogin (2) and SetEvent (7) reach a TrackingManager call. The other known names map to
        // 3–6 and, like unknown names left at -1, do nothing. For example,
        // {"dataType":"SetLogin","accountId":"42"} gives type 2 and then reportLogin("42").
        egretNative.setExternalInterface("TTTrackingIO", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "TrackingIO" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String dataType = jsonObject.getString("dataType");
                    Log.d(TAG, "TrackingIO进入try了，当前dataType：" + dataType);
                    int type = -1;
                    switch (dataType) {
                        case "SetRegister":
                            type = 1;
                            break;
                        case "SetLogin":
                            type = 2;
                            break;
                        case "SetAdShow":
                            type = 3;
                            break;
                        case "SetAdClick":
                            type = 4;
                            break;
                        case "SetAppDuration":
                            type = 5;
                            break;
                        case "SetPayment":
                            type = 6;
                            break;
                        case "SetEvent":
                            type = 7;
                            break;
                        case "TestSample":
                            type = 0;
                            break;
                        default:break;
                    }
                    switch (type) {
                        case 0:
                            String msg = jsonObject.getString("msg");
                            TrackingManager.testSample(msg);
                            break;
                        case 1:
                            String accountID = jsonObject.getString("accountId");
                            TrackingManager.reportRegister(accountID);
                            break;
                        case 2:
                            String accountId = jsonObject.getString("accountId");
                            TrackingManager.reportLogin(accountId);
                            break;
                        case 7:
                            String eventName = jsonObject.getString("eventName");
                            TrackingManager.reportEvent(eventName);
                            break;
                        default:break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The request payload is ignored; the identifier comes from Util.
        egretNative.setExternalInterface("TTGetUniqueIdentifier", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "GetUniqueIdentifier," + s);
                jsEvent(AdCode.GetUniqueIdentifier,Util.getUniqueIdentifier());
            }
        });

        // An alertType of "Terms" opens the terms page. Any other value opens the service page, as
        // decided in getPolicyIntent.
        egretNative.setExternalInterface("TTShowNativePolicy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "ShowNativePolicy, dataFromJs: " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String alertType = jsonObject.getString("alertType");
                    instance.showPolicyByType(alertType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //load预加载视频
    private void preloadRewardVideo(){
        // Creates the helper and starts a first load with false and an empty user ID. Later loads
        // come from TTRewardVideoAd with true and the game's user ID.
        Log.d(TAG,"preLoadVideo is here");
        rewardHelper= new RewardHelper();
        rewardHelper.init(this);
        rewardHelper.loadAd(false,"");
    }
    private final String TAG = "MainActivity";

    // 给js发消息
    public void send2JS(String type, String info) {
        // The single path from native code to the game. jsEvent picks the interface name and this
        // forwards it with the payload.
        egretNative.callExternalInterface(type, info);
    }

    /**
     * The file name gets the package ID only when it is positive: 7 gives "flowertown7.apk" and 0
     * gives "flowertown.apk". onActivityResult rebuilds the same name to find the file, so the two
     * must stay in step.
     */
    public void downloadApk(String url) {
        final String downloadPath = Util.getDownloadPath(this);
        Integer packageId = MainApplication.packageId;
        final String apkName = "flowertown" + (packageId > 0 ? packageId : "") + ".apk";
        DownloadUtils.getInstance().download(url, downloadPath, apkName, new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.d(TAG, "恭喜你下载成功，开始安装！==" + downloadPath + apkName);
                // downloadPath is concatenated directly with the file name, so it is expected to
                // end with a separator.
                final String absoluteApkPath = downloadPath + apkName;
                installApk(absoluteApkPath);
            }

            @Override
            public void onDownloading(ProgressInfo progressInfo) {
                // Progress is sent as {"event":"onPercent","result":n} until the download
                // finishes, then as {"event":"onFinish"}. A failure sends {"event":"onFailed"}.
                // All three go to TTDownloadApk-js.
                if (!progressInfo.isFinish()) {
                    int percent = progressInfo.getPercent();
                    JsonObject result = new JsonObject();
                    result.addProperty("event", "onPercent");
                    result.addProperty("result", percent);
                    jsEvent(AdCode.DownloadApk, result.toString());
                }
                else {
                    JsonObject result = new JsonObject();
                    result.addProperty("event", "onFinish");
                    jsEvent(AdCode.DownloadApk,result.toString());
                }
            }

            @Override
            public void onDownloadFailed() {
                JsonObject result = new JsonObject();
                result.addProperty("event", "onFailed");
                jsEvent(AdCode.DownloadApk,result.toString());
            }
        });
    }

    // 安装获应用
    private void installApk(final String apkAbsolutePath)
    {
        // On API 26 and later the app needs the install-unknown-apps permission. Without it, the
        // settings screen opens with request code 1, and onActivityResult retries the install when
        // the user returns with RESULT_OK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//大于等于26（8.0）
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                Log.d(TAG, "8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                openApkInstaller(new File(apkAbsolutePath));
            } else {//请求安装未知应用来源的权限
                Uri packageUri = Uri.parse("package:" + this.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
                startActivityForResult(intent, 1);
            }
        } else {
            openApkInstaller(new File(apkAbsolutePath));
        }
    }

    private void openApkInstaller(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type;
        // From API 24 a content URI from FileProvider is used, with read permission granted to the
        // installer, and the MIME type is looked up from the file extension. Older versions pass a
        // file URI with the APK MIME type set explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this, "com.talveto.flowertown" + ".fileprovider", file);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
            type = mime.getMimeTypeFromExtension(ext);
            intent.setDataAndType(apkUri, type);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
        // This activity finishes right after handing the APK to the installer.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "回调。。。requestCode==" + requestCode + "  resultCode==" + resultCode);
        // Only RESULT_OK with request code 1, the unknown-sources settings screen, is acted on.
        // The APK path is rebuilt the same way downloadApk built it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: { // 调用系统安装程序
                    String downloadPath = Util.getDownloadPath(this);
                    Integer packageId = MainApplication.packageId;
                    String apkName = "flowertown" + (packageId != null && packageId > 0 ? packageId : "") + ".apk";
                    openApkInstaller(new File(downloadPath + apkName));
                    break;
                }
            }
        }
    }

    /**
     * Only logs. Values that match neither constant are ignored.
     */
    private void logEngineState(String state){
        switch (state){
            case stateEngineStarted:
                Log.e(TAG, "stateEngineStarted");
                break;
            case stateEngineRunning:
                Log.e(TAG, "stateEngineRunning");
                break;
        }
    }
    private void logErrorState(String error){
        switch (error){
            case errorLoadFailed:
                Log.e(TAG, "errorLoadFailed");
                break;
            case errorJSCorrupted:
                Log.e(TAG, "errorJSCorrupted");
                break;
        }
    }

    /**
     * The result is stored through Util; nothing is sent to the game here.
     */
    public void updatePermissionStatus(boolean success) {
        Util.setPermissionStatus(success);
    }

    public void permissionSuccess(int requestCode) {
        Log.e(TAG, "获取权限成功=" + requestCode);
        updatePermissionStatus(true);
    }

    public void permissionFail(int requestCode) {
        Log.e(TAG, "获取权限失败=" + requestCode);
        updatePermissionStatus(false);
    }

    /**
     * Returns false at the first denied entry. An empty array returns true.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (allPermissionsGranted(grantResults)) {
                permissionSuccess(permissionRequestCode);
            } else {
                permissionFail(permissionRequestCode);
            }
        }
    }

    /**
     * Maps an AdCode action to the game's reply interface by a chain of ternaries; for example,
     * AdCode.DownloadApk gives "TTDownloadApk-js". An unmatched action gives the empty name "".
     * This method is static and sends through instance, so it works only after onCreate has run.
     */
    public static void jsEvent(int action, String payload) {
        String api = (
                (action == AdCode.RewardVideoAd) ? "TTRewardVideoAd-js" :
                ((action == AdCode.SplashAd) ? "TTSplashAd-js" :
                ((action == AdCode.FullScreenVideoAd) ? "TTFullScreenVideoAd-js" :
                ((action == AdCode.BannerExpressAd) ? "TTBannerExpressAd-js" :
                ((action == AdCode.InteractionAd) ? "TTInteractionAd-js" :
                ((action == AdCode.LoginWx) ? "TTLoginWx-js" :
                ((action == AdCode.LoginQQ) ? "TTLoginQQ-js" :
                ((action == AdCode.LoginFaceBook) ? "TTLoginFaceBook-js" :
                ((action == AdCode.GetSystemInfoSync) ? "TTGetSystemInfoSync-js" :
                ((action == AdCode.GetPackageId) ? "TTGetPackageId-js" :
                ((action == AdCode.GetUserInfo) ? "TTGetUserInfo-js" :
                ((action == AdCode.LoginGoogle) ? "TTLoginGoogle-js" :
                ((action == AdCode.ShareImage) ? "TTShareImage-js" :
                ((action == AdCode.GetVersionCode) ? "TTGetVersionCode-js" :
                ((action == AdCode.DownloadApk) ? "TTDownloadApk-js" :
                ((action == AdCode.PayAndroid) ? "TTPayAndroid-js" :
                ((action == AdCode.RetrieveVisitorAccountId) ? "TTRetrieveVisitorAccountId-js" :
                ((action == AdCode.CopyToClipboard) ? "TTCopyToClipboard-js" :
                ((action == AdCode.GetTrackingContext) ? "TTGetTrackingContext-js" :
                ((action == AdCode.RequestPermission) ? "TTRequestPermission-js" :
                ((action == AdCode.GetUniqueIdentifier) ? "TTGetUniqueIdentifier-js" :
                ""
                ))))))))))))))))))))
        );

        instance.send2JS(api, payload);
    }

    /**
     * Always reports success, sending {"result":true} to TTRequestPermission-js.
     */
    public void acknowledgePermission() {
        Log.e(TAG, "MainActivity - acknowledgePermission 进来了");
        JsonObject result = new JsonObject();
        result.addProperty("result",true);
        jsEvent(AdCode.RequestPermission, result.toString());
    }
    public void removeBackgroundView() {
        // Removal is posted to the UI thread, so hideBackground can call this method from any
        // thread the bridge callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(backgroundView);
            }
        });
    }

    private void addBackgroundImage() {
        // Added to the root FrameLayout after the engine's views, so it is drawn on top of them
        // until removed. FIT_XY stretches the image to the view bounds.
        backgroundView = new ImageView(this);
        Drawable drawable = getResources().getDrawable(R.drawable.bg);
        backgroundView.setImageDrawable(drawable);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(backgroundView, layoutParams);
    }

    /**
     * "Terms" selects the terms intent; every other type, including unknown ones, selects the
     * service intent. Each intent is built once with its AlertType extra and then reused.
     */
    private Intent getPolicyIntent(String type) {
        Intent intent;
        Log.d(TAG, String.format("getTypedIntent type: %s", type));
        if (type.equals("Terms")) {
            intent = termsIntent;
            if (intent == null) {
                intent = new Intent(MainActivity.this, PolicyActivity.class);
                intent.putExtra("AlertType", "Terms");
                termsIntent = intent;
            }
        } else {
            intent = serviceIntent;
            if (intent == null) {
                intent = new Intent(MainActivity.this, PolicyActivity.class);
                intent.putExtra("AlertType", "Service");
                serviceIntent = intent;
            }
        }
        return intent;
    }

    private void showPolicyByType(String type) {
        Log.d(TAG, "showPolicyByType is here");
        Intent intent = getPolicyIntent(type);
        startActivity(intent);
        // Passing 0 for both animations shows the policy screen without a transition.
        overridePendingTransition(0, 0);
    }

}
