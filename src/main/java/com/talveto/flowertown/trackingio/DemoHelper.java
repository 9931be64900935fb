/*
 * Asks the MSA SDK for the device OAID and reports the outcome to MainApplication, and passes a
 * usable OAID to the AppIdsUpdater given at construction. A non-zero InitSdk code marks OAID as
 * unsupported straight away, while the OnSupport callback sets support to true or false once the
 * SDK answers.
 */
package com.talveto.flowertown.trackingio;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.talveto.flowertown.MainApplication;

/**
 * 通过 MSA SDK 获取 OAID
 */
public class DemoHelper implements IIdentifierListener {
    private static final String TAG = "DemoHelper";
    private final AppIdsUpdater updater;

    public DemoHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        int result = MdidSdkHelper.InitSdk(context, true, this);
        Log.d(TAG, "InitSdk 返回码: " + result);
        // The non-zero return code is passed along with the false flag, so the reason is kept.
        if (result != 0) {
            MainApplication.setIsSupportOaid(false, result);
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        String oaid = supplier == null ? null : supplier.getOAID();
        // Support needs both the SDK's flag and a non-empty OAID; a null supplier or an empty ID
        // counts as unsupported.
        if (isSupport && !TextUtils.isEmpty(oaid)) {
            MainApplication.setIsSupportOaid(true);
            updater.OnIdsAvalid(oaid);
        } else {
            Log.d(TAG, "不支持OAID");
            MainApplication.setIsSupportOaid(false);
        }
    }

    /**
     * Receives the OAID only when it is non-empty.
     */
    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }
}
