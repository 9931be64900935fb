/*
 * Shows the user agreement or the privacy policy as a full-screen page, read from a raw text
 * resource chosen by the "AlertType" intent extra, and closes when the consent button is pressed.
 * Only "Service" selects the service text; any other value shows the terms.
 */
package com.talveto.flowertown.policy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.flowertown.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 负责隐私政策和用户协议的显示
 * Android原生弹窗
 */
public class PolicyActivity extends Activity {
    public static String TAG = "PolicyActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String type = intent.getStringExtra("AlertType");
        Log.d(TAG, String.format("PolicyActivity onCreate, type: %s", type));

        setContentView(R.layout.policyalert);
        ImageView termsView = findViewById(R.id.termsView);
        ImageView serviceView = findViewById(R.id.serviceView);

        // Exactly one of the two header images is left visible, matching the text loaded below.
        int rId = 0;
        if (type.equals("Service")) {
            rId = R.raw.service;
            termsView.setVisibility(View.INVISIBLE);
            serviceView.setVisibility(View.VISIBLE);
        } else {
            rId = R.raw.terms;
            termsView.setVisibility(View.VISIBLE);
            serviceView.setVisibility(View.INVISIBLE);
        }

        TextView textView = findViewById(R.id.textView2);

        Log.d(TAG, String.format("PolicyActivity onCreate, rId: %s", rId));

        // The resource is copied one byte at a time into memory, then decoded by toString with the
        // platform default charset.
        InputStream is = getResources().openRawResource(rId);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int i;
        try {
            i = is.read();
            while (i != -1) {
                bos.write(i);
                i = is.read();
            }

            is.close();
        } catch (IOException e) {
            // On a read error the stack trace is printed and whatever bytes were already read are
            // still displayed.
            e.printStackTrace();
        }

        textView.setText(bos.toString());
        // Lets the long text scroll inside the TextView.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button OKBtn = findViewById(R.id.consentBtn);
        OKBtn.setVisibility(View.VISIBLE);
        OKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "consentBtn got clicked!");
                // Finishing returns to the activity that opened this one; no result is sent back.
                finish();
            }
        });
    }
}
