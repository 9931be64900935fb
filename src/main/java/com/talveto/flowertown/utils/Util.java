/*
 * Static helpers for the host app: SharedPreferences access under one file name, an async HTTP
 * GET, file and path helpers, full-screen UI flags, device and app info as JSON, and the device
 * identifier chain. Two static fields hold state that other code sets. permissionGranted is
 * written by setPermissionStatus and read by getUniqueIdentifier. reyunContext is built by
 * extractReyunContext and returned by reyunContext().
 */
package com.talveto.flowertown.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.talveto.flowertown.MainApplication;
import com.talveto.flowertown.trackingio.TrackingManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public class Util {
    private static final String TAG = "Util";
    /**
     * Every get and set helper uses this one private preferences file, so keys from all callers
     * share one namespace.
     */
    private static final String PREFS_NAME = "flowertown";

    // 玩家对权限申请的回答
    private static boolean permissionGranted = false;
    // TrackingIO 对账用的上下文
    private static String reyunContext = "{}";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setBoolForKey(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a get right after it in the same process
        // already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolForKey(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setStringForKey(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringForKey(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setPermissionStatus(boolean granted) {
        permissionGranted = granted;
    }

    // 后台线程 GET，结果在 UI 线程回调
    public static void invokeAsync(final Activity activity, final String url, final InvokeListener listener) {
        // Runs on a new thread because network calls are not allowed on the main thread; every
        // listener call is posted back with runOnUiThread.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                int status = conn.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP 状态码 " + status + ": " + url);
                }
                final String body = readAll(conn.getInputStream());
                activity.runOnUiThread(() -> {
                    // An empty body from a 2xx reply is reported as onFailure, so onSuccess never
                    // receives an empty string.
                    if (body.isEmpty()) {
                        listener.onFailure();
                    } else {
                        listener.onSuccess(body);
                    }
                });
            } catch (final Exception e) {
                Log.e(TAG, "请求失败: " + e);
                // Non-2xx statuses, connection errors and read errors all reach onError with the
                // exception.
                activity.runOnUiThread(() -> listener.onError(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        // The try-with-resources closes the stream that was passed in, so callers cannot read from
        // it afterwards.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are gathered first and decoded once, so a UTF-8 character split across two
            // reads still decodes correctly.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    // 私有文件目录，结尾没有 "/"
    public static String getPrivateFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    // url 的 MD5 + "/"
    public static String getFileDirByUrl(String url) {
        try {
            // The same URL always maps to the same folder name: 16 MD5 bytes give 32 lowercase hex
            // characters, plus "/", for 33 characters in all.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.append("/").toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    // 删除目录及其内容，不存在时什么都不做
    public static void deleteDirectory(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only the entry itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children are removed first because File.delete fails on a non-empty directory; failed
        // deletes are ignored.
        file.delete();
    }

    // 沉浸式全屏，隐藏状态栏和导航栏
    public static void NavigationBarStatusBar(Activity activity, boolean hasFocus) {
        // The flags are set only when the window gains focus, and losing focus leaves them as they
        // were. IMMERSIVE_STICKY lets the bars appear briefly after a swipe and then hide again.
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static String GetSystemInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Builds a flat JSON object, for example
        // {"brand":...,"SDKVersion":30,"screenWidth":1080,...,"pixelRatio":2.75}; version is an
        // empty string when the package lookup fails.
        JsonObject info = new JsonObject();
        info.addProperty("brand", Build.BRAND);
        info.addProperty("model", Build.MODEL);
        info.addProperty("system", "Android " + Build.VERSION.RELEASE);
        info.addProperty("platform", "android");
        info.addProperty("SDKVersion", Build.VERSION.SDK_INT);
        info.addProperty("screenWidth", dm.widthPixels);
        info.addProperty("screenHeight", dm.heightPixels);
        info.addProperty("pixelRatio", dm.density);
        info.addProperty("language", Locale.getDefault().getLanguage());
        info.addProperty("version", getVersionName(context));
        info.addProperty("packageName", context.getPackageName());
        return info.toString();
    }

    private static String getVersionName(Context context) {
        try {
            // versionName can itself be null, and the JSON then gets a null "version".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    // 收集服务器对账 TrackingIO 需要的数据
    public static void extractReyunContext(Activity activity) {
        // Values are copied when this runs. If TrackingManager.init or the OAID lookup happen
        // later, the saved string keeps the earlier values until this runs again.
        JsonObject json = new JsonObject();
        json.addProperty("appKey", TrackingManager.appKey);
        json.addProperty("channel", TrackingManager.channel);
        json.addProperty("oaid", MainApplication.getOaid());
        json.addProperty("androidId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        json.addProperty("packageName", activity.getPackageName());
        reyunContext = json.toString();
    }

    public static String reyunContext() {
        return reyunContext;
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns the integer versionCode, or 0 when the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return 0;
        }
    }

    // 下载目录，以 "/" 结尾
    public static String getDownloadPath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    // OAID 优先；没有时，有权限且能取到就用设备号，否则用 ANDROID_ID
    public static String getUniqueIdentifier() {
        String oaid = MainApplication.getOaid();
        // A null or empty OAID falls through to the next source.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        Context context = MainApplication.getApplication();
        // The device ID is tried only after setPermissionStatus(true). A SecurityException or an
        // empty result falls through to ANDROID_ID.
        if (permissionGranted) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
            } catch (SecurityException e) {
                Log.e(TAG, "无法获取设备号: " + e);
            }
        }
        // Last resort: with no OAID and no granted permission, this value is returned.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Recycling happens after
        // compression because a recycled bitmap can no longer be used.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
