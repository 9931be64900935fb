/* Stand-in for the MSA OAID SDK on a device that supports OAID: the id is a random UUID made once per install, kept in private prefs "oaid". */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public final class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";

    private MdidSdkHelper() {
    }

    /** Answers the listener at once; returns 0 (ok). */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        String oaid;
        synchronized (MdidSdkHelper.class) {
            SharedPreferences prefs = context.getSharedPreferences("oaid", Context.MODE_PRIVATE);
            oaid = prefs.getString("oaid", null);
            if (oaid == null) {
                oaid = UUID.randomUUID().toString();
                prefs.edit().putString("oaid", oaid).apply();
            }
        }
        Log.i(TAG, "InitSdk isGetOAID=" + isGetOAID + " -> supported, oaid=" + oaid);
        final String id = oaid;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return id;
            }
        });
        return 0;
    }
}
