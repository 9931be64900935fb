/*
 * Replaces WifiManager's internal service object with a dynamic proxy that logs a stack trace
 * whenever one of three MAC-related methods is called, then forwards every call to the real
 * service. It relies on reflection into the hidden mService field and the IWifiManager interface.
 * Any failure is logged under tag, and because the field is set last, WifiManager is left
 * unchanged.
 */
package com.talveto.flowertown.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * 检测谁在读取 MAC 地址（隐私合规自查）
 */
public class HookUtils {

    public static void hookMacAddress(final String tag, Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Field field = WifiManager.class.getDeclaredField("mService");
            field.setAccessible(true);
            // The real service is kept so that the proxy can forward to it.
            final Object original = field.get(wifiManager);
            Class<?> iface = Class.forName("android.net.wifi.IWifiManager");
            Object proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (p, method, args) -> {
                String name = method.getName();
                if (name.equals("getConnectionInfo") || name.equals("getMacAddress") || name.equals("getFactoryMacAddresses")) {
                    // The new Throwable is never thrown; it only captures the current call stack
                    // for the log.
                    Log.d(tag, "读取MAC地址: " + name + "\n" + Log.getStackTraceString(new Throwable()));
                }
                try {
                    return method.invoke(original, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper, so callers see the service's own exception
                    // just as they would without the proxy.
                    throw e.getCause();
                }
            });
            field.set(wifiManager, proxy);
        } catch (Exception e) {
            Log.e(tag, "hookMacAddress 失败: " + e);
        }
    }
}
