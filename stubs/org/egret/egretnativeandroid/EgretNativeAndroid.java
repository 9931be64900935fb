/* Stand-in for the Egret native runtime: no rendering; keeps the game's URL, the JS interfaces and what the game was sent. */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.LinkedHashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    public final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<>();
    /** Last message sent to the game, per interface name. */
    public final Map<String, String> sentToGame = new LinkedHashMap<>();
    public String gameUrl;
    private final Context context;
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /**
     * Always reports support; the real runtime checks the device's OpenGL ES version.
     */
    public boolean checkGlEsVersion() {
        Log.i(TAG, "checkGlEsVersion: true (no GL in this stand-in)");
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        rootLayout = new FrameLayout(context);
        Log.i(TAG, "initialize " + url + ", preloadPath=" + config.preloadPath + ", clearCache=" + config.clearCache);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        Log.d(TAG, "setExternalInterface " + name);
        interfaces.put(name, iface);
    }

    /**
     * The message is only recorded and the game never receives it; in the real runtime it reaches
     * the game's JavaScript listener for that name.
     */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to game " + name + ": " + message);
        synchronized (sentToGame) {
            sentToGame.put(name, message);
        }
    }

    /** Plays the game's side: calls the registered interface as the game's JS would. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface iface = interfaces.get(name);
        if (iface == null) {
            Log.w(TAG, "from game to unknown interface " + name + ": " + message);
            return;
        }
        Log.i(TAG, "from game " + name + ": " + message);
        iface.callback(message);
    }
}
