/*
 * Computes the SHA-1 fingerprint of the app's signing certificate as colon-separated uppercase
 * hex, or returns null when no signature can be read or anything throws. On Android P and later it
 * reads the signing info's APK content signers, and on earlier versions the older signatures
 * field; only the first signer is hashed.
 */
package com.talveto.flowertown;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;

public class AppSigning {
    private static final String TAG = "AppSigning";

    //签名证书的SHA1，形如 AB:CD:...
    public static String getSha1(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // The flag requested must match the field read afterwards: GET_SIGNING_CERTIFICATES
            // fills signingInfo, and GET_SIGNATURES fills signatures.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures == null || signatures.length == 0) {
                Log.e(TAG, "没有获取到签名");
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte but the first, so a 20-byte digest gives 20 hex
                // pairs joined by 19 colons.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking with 0xff passes an int from 0 to 255, so a byte of -1 prints as "FF".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "获取SHA1失败: " + e);
            return null;
        }
    }
}
