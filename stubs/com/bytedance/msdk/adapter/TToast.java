/* Stand-in for the GroMore adapter's toast helper: a plain Toast. */
package com.bytedance.msdk.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class TToast {
    private TToast() {
    }

    public static void show(Context context, String msg) {
        Log.i("TToast", msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
