/*
 * Runs the launch screen: it settles the phone-state permission, fetches a JSON config from the
 * cfg_url resource, and then either opens MainActivity directly or first downloads and unpacks a
 * game zip into private storage. onCreate reaches checkUpdateGame, either at once or after the
 * prompt button and the permission request. The success callback of checkUpdateGame feeds
 * initConfig, which may call preloadGame, then downloadGame on a worker thread, then unzipGame on
 * that same thread. Progress from the worker thread reaches the screen through messageHandler.
 * Most failure paths end in startMainOnUiThread, which opens MainActivity with examine forced to
 * 0.
 */
package com.talveto.flowertown;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.flowertown.utils.InvokeListener;
import com.talveto.flowertown.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
    /**
     * Set in onCreate and used as the Context for the Util preference calls in checkUpdateGame and
     * after extraction finishes.
     */
    public static LaunchActivity instance;
    /**
     * onCreate checks only element 0 with checkSelfPermission, but the whole array is passed to
     * requestPermissions.
     */
    public static String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.INTERNET};
    /**
     * Becomes true only when initConfig wipes the preload directory for a new version, and is then
     * passed to MainActivity as the "clearCache" extra.
     */
    public boolean clearCache = false;

    /**
     * Read from the config's "Examine" key; 0 means launch without any version check, and the
     * fallback path forces it back to 0.
     */
    public int examine;
    public String gameZipUrl;
    /**
     * Compared with the stored "GameVersion" preference, which is written only after a full
     * extraction, so a later launch with the same version skips the download.
     */
    public String gameVersion;

    public TextView messageText;
    public TextView statusText;
    public ImageView permissionImage;

    public Button shouquanButton;
    public Button acquiesceButton;
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 111;

    /**
     * tongyi says whether the permissions were granted and goes to Util.setPermissionStatus. Every
     * branch of onCreate and both permission outcomes end here. Storing "acquiesce" as true first
     * means later launches no longer show the prompt button.
     */
    public void checkUpdateGame(boolean tongyi) {
        Log.d("LaunchActivity", String.format("checkUpdateGame正在下载配置文件, 下载地址： %s", getResources().getString(R.string.cfg_url)));

        /*默认同意*/
        Util.setBoolForKey(instance, "acquiesce",true);

        // init runs on every call, so the SDK setup and the device-ID request happen only after
        // the permission step.
        MainApplication mainApplication = (MainApplication) MainApplication.getApplication();
        mainApplication.init();
        Util.setPermissionStatus(tongyi);/*通知util权限的集合*/

        messageText.setText("正在下载配置文件...");
        // onError and onFailure both fall back to launching MainActivity, while onSuccess hands
        // the raw response body to initConfig.
        Util.invokeAsync(this, getResources().getString(R.string.cfg_url), new InvokeListener() {
            @Override
            public void onError(Exception exception) {
                Log.e("LaunchActivity", exception.toString());
                startMainOnUiThread();
            }

            @Override
            public void onFailure() {
                Log.e("LaunchActivity", "下载数据为空！");
                startMainOnUiThread();
            }

            @Override
            public void onSuccess(String data) {
                Log.d("LaunchActivity", data);
                initConfig(data);
            }
        });
    }

    /**
     * Builds the directory as the private file path plus preloadPath plus the directory derived
     * from preload_game_url, and creates it if it is missing. downloadGame appends "game.zip"
     * straight onto this string, so the combined path must end with a separator.
     */
    public final void preloadGame() {
        String _pathHeader = Util.getPrivateFilePath(this);
        _pathHeader = _pathHeader + getResources().getString(R.string.preloadPath);
        _pathHeader = _pathHeader + Util.getFileDirByUrl(getResources().getString(R.string.preload_game_url));

        File _zipSaveDir = new File(_pathHeader);
        Log.i("LaunchActivity", "preloadGame 创建压缩包下载目录:" + _pathHeader);
        if(!_zipSaveDir.exists()){
            _zipSaveDir.mkdirs();
        }

        Log.d("LaunchActivity", _pathHeader);
        downloadGame(this.gameZipUrl,_pathHeader);
    }

    /**
     * Runs the transfer on a new thread, so the caller returns at once, and saves the body as path
     * + "game.zip".
     */
    public final void downloadGame(final String url, final String path) {
        final String _saveZipFilepath = path + "game.zip";
        final File _zipSaveFile = new File(_saveZipFilepath);
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                boolean error = false;
                HttpURLConnection conn = null;
                InputStream inStream = null;
                FileOutputStream fs = null;
                try {
                    conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    // On any status other than 200, nothing is written and error stays false, so
                    // the finally block still calls unzipGame. If no file exists there, opening it
                    // throws and unzipGame falls back to startMainOnUiThread.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        int contentLength = conn.getContentLength();
                        inStream = conn.getInputStream();
                        // Opened in append mode, so the bytes are added to the end of any game.zip
                        // already in the directory.
                        fs = new FileOutputStream(_zipSaveFile, true);
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        int curLen = 0;
                        while ((len = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, len);
                            curLen += len;

                            // getContentLength returns -1 when the length is unknown, and then no
                            // progress is shown. For example, 2048 bytes read of 8192 gives
                            // "25.0%".
                            if (contentLength > 0) {
                                // Views cannot be touched from this worker thread, so progress
                                // travels as a message to messageHandler.
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = String.format("%.1f", 100.0f * (curLen * 1.0f / contentLength)) + "%";
                                messageHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("LaunchActivity", "抛出异常");
                    e.printStackTrace();
                    error = true;
                    startMainOnUiThread();
                } catch (Throwable t) {
                    error = true;
                    throw t;
                } finally {
                    try {
                        if (fs != null) {
                            fs.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                        // Extraction runs here on the worker thread, after the streams are closed,
                        // so the zip on disk is complete.
                        if (!error) {
                            unzipGame(_zipSaveFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("LaunchActivity", "抛出异常");
                    }
                }
            }
        };
        Thread thread = new Thread(networkTask);
        thread.start();
    }

    /**
     * Runs on the caller's thread, here the download worker, and writes each entry relative to the
     * zip's parent directory. Screen updates go through messageHandler and runOnUiThread.
     */
    public final void unzipGame(final File zip) {
        Log.d("LaunchActivity", "开始解压");
        Message msg = new Message();
        msg.what = 4;
        msg.obj = "正在解压资源...";
        messageHandler.sendMessage(msg);
        String filepath = zip.getParent() + "/";
        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(zip.getAbsolutePath());
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    String filename = ze.getName();
                    File unzipFile = new File(filepath + filename);
                    /*跳过解压目录之外的条目*/
                    if (!unzipFile.getCanonicalPath().startsWith(new File(filepath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Names ending in "/" are directory entries and get no file.
                    if(filename.endsWith("/")){
                        unzipFile.mkdirs();
                    }else{
                        File parentDir = new File(unzipFile.getParent());
                        if(!parentDir.exists()){
                            parentDir.mkdirs();
                        }
                        // The try-with-resources closes bos and, through it, fos, but zis stays
                        // open so the loop can move on to the next entry.
                        FileOutputStream fos = new FileOutputStream(unzipFile);
                        try (BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                            // read returns -1 at the end of the current entry, not at the end of
                            // the whole archive.
                            while ((count = zis.read(buffer, 0, 4096)) != -1) {
                                bos.write(buffer, 0, count);
                            }
                            bos.flush();
                        }
                    }
                } catch (Exception e) {
                    // A failure on any entry abandons the extraction, leaving the files already
                    // written, and launches the fallback. The outer finally still closes zis.
                    e.printStackTrace();
                    startMainOnUiThread();
                    return;
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            startMainOnUiThread();
            return;
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The zip is deleted and the version saved only after every entry succeeds. After a failed
        // extraction the old version stays stored, so the next launch downloads again.
        zip.delete();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.setStringForKey(instance, "GameVersion", gameVersion);
                startGame(false);
            }
        });
    }
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. what 3 carries a progress percentage and what 4 carries plain status text.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    messageText.setText("下载进度 " + msg.obj);
                    break;
                case 4:
                    messageText.setText((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        Log.d("LaunchActivity", "LaunchActivity - onCreate, LaunchActivity.instance 创建完成");

        Util.NavigationBarStatusBar(this,true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_launch);

        this.messageText = findViewById(R.id.txt_msg);
        this.messageText.setText("");

        this.statusText = findViewById(R.id.statusTxt);
        this.statusText.setVisibility(View.INVISIBLE);

        /*授权的权限界面*/
        this.shouquanButton = findViewById(R.id.btn_shouquan);
        this.shouquanButton.setVisibility(View.INVISIBLE);

        /*提示的图片*/
        this.permissionImage = findViewById(R.id.img_permission);
        this.permissionImage.setVisibility(View.INVISIBLE);
        /*默认的按钮*/
        this.acquiesceButton = findViewById(R.id.btn_acquiesce);
        this.acquiesceButton.setVisibility(View.INVISIBLE);

        /*Android 6.0 以上 检测权限*/
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int res = checkSelfPermission(requiredPermissions[0]);
            Log.d("LaunchActivity",String.format("onCreate checkSelfPermission结果: %d",res));
            if(res == PackageManager.PERMISSION_DENIED){
                //还没有同意

                boolean agree = Util.getBoolForKey(this,"acquiesce",false);
                // The prompt appears only when the permission is denied and "acquiesce" has never
                // been stored. Once checkUpdateGame stores it, later launches skip the prompt even
                // if the permission is still denied.
                if(!agree){
                    permissionImage.setVisibility(View.VISIBLE);//显示默认图片
                    acquiesceButton.setVisibility(View.VISIBLE);//显示默认按钮
                    acquiesceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            acquiesceButton.setVisibility(View.INVISIBLE);
                            permissionImage.setVisibility(View.INVISIBLE);
                            // Checks again after one second and requests the permissions only if
                            // they are still not granted.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    int res = checkSelfPermission(requiredPermissions[0]);
                                    if(res != PackageManager.PERMISSION_GRANTED){
                                        requestPermissions(requiredPermissions,permissionRequestCode);
                                    }else{
                                        checkUpdateGame(true);
                                    }
                                }
                            }, 1000);
                        }
                    });
                }else{
                    checkUpdateGame(true);
                }
            }else{
                checkUpdateGame(true);
            }
        }else{ //Android 6.0 以下
            checkUpdateGame(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here.
        if(requestCode == permissionRequestCode){
            if(allGranted(grantResults)){
                permissionSuccess(requestCode);
            }else{
                permissionFail(requestCode);
            }
        }
    }

    /**
     * An empty array returns true, because the loop finds nothing to reject.
     */
    public final boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void permissionSuccess(int requestCode) {
        Log.e("LaunchActivity", "获取权限成功=" + requestCode);
        checkUpdateGame(true);
    }

    /**
     * A denial still continues the launch, only reporting false to Util.
     */
    public void permissionFail(int requestCode) {
        Log.e("LaunchActivity", "获取权限失败=" + requestCode);
        checkUpdateGame(false);
    }

    /**
     * All three keys are required. A missing key or malformed JSON throws JSONException and falls
     * back to launching with examine 0.
     */
    public final void initConfig(String data) {
        Log.d("LaunchActivity", "0 initCfg 进来了！");
        try {
            this.messageText.setVisibility(View.VISIBLE);
            this.messageText.setText("正在检查更新...");

            JSONObject cfgJsonObj = new JSONObject(data);
            this.examine = cfgJsonObj.getInt("Examine");
            this.gameZipUrl = cfgJsonObj.getString("GameZipUrl");
            this.gameVersion = cfgJsonObj.getString("GameVersion");

            Log.d("LaunchActivity", String.format("1 initCfg, _Examine: %d, _GameVersion: %s", this.examine, this.gameVersion));
            // examine 0 skips the version comparison entirely.
            if (this.examine == 0) {
                startGame(true);
            } else {
                String _GameOldVersion = Util.getStringForKey(this, "GameVersion", "");
                // The stored value defaults to "", so on a first launch the versions differ unless
                // the config's version is empty.
                if(_GameOldVersion.equals(this.gameVersion)) {
                    Log.d("LaunchActivity", "2 initCfg _GameOldVersion.equals, gonna startGame(true)");
                    startGame(true);
                } else {
                    Log.d("LaunchActivity", "2 initCfg _GameOldVersion.equals, gonna preloadGame");
                    String _pathHeader = Util.getPrivateFilePath(this);
                    _pathHeader = _pathHeader + getResources().getString(R.string.preloadPath);
                    _pathHeader = _pathHeader + Util.getFileDirByUrl(getResources().getString(R.string.preload_game_url));
                    // Clears the same directory that preloadGame rebuilds, so the new download
                    // starts from an empty directory.
                    Util.deleteDirectory(_pathHeader);
                    this.clearCache = true;
                    preloadGame();
                }
            }
        } catch (JSONException e) {
            Log.d("LaunchActivity", e.toString());
            startMainOnUiThread();
        }
    }

    /**
     * With delayed true, it swaps the message text for the status text and launches after 400 ms.
     * With false it launches at once, as after extraction and on fallback. This activity is not
     * finished in either case.
     */
    public final void startGame(boolean delayed) {
        if(delayed) {
            this.messageText.setVisibility(View.INVISIBLE);
            if(this.statusText != null) {
                this.statusText.setVisibility(View.VISIBLE);
            }

            new Handler().postDelayed(new Runnable(){
                public void run() {
                    Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                    intent.putExtra("Examine", examine);
                    intent.putExtra("clearCache", clearCache);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }, 400);
        }
        else {
            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
            intent.putExtra("Examine", examine);
            intent.putExtra("clearCache", clearCache);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Callers include worker threads, so the work is posted to the UI thread. Resetting examine to
     * 0 means MainActivity receives 0.
     */
    public final void startMainOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                examine = 0;
                startGame(false);
            }
        });
    }
}
