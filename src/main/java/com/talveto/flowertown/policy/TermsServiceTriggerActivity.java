/*
 * Opens the privacy policy directly: onCreate records the static instance, applies the navigation
 * and status bar setting, keeps the screen on and starts PolicyActivity with type "Terms" without
 * a transition animation.
 */
package com.talveto.flowertown.policy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.talveto.flowertown.utils.Util;

public class TermsServiceTriggerActivity extends Activity {
    public static TermsServiceTriggerActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        Log.d("TermsServiceTrigger", "TermsServiceTriggerActivity - onCreate, TermsServiceTriggerActivity.instance 创建完成");
        Util.NavigationBarStatusBar(this, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = new Intent(this, PolicyActivity.class);
        intent.putExtra("AlertType", "Terms");

        // This activity stays open underneath, so closing the policy returns to it.
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
