/*
 * Gates entry to the game on acceptance of the user agreement and privacy policy. onCreate reads
 * the stored "policy" flag and, if it was already accepted, goes straight to LaunchActivity.
 * Otherwise it shows accept and decline buttons and a consent line whose two links open
 * PolicyActivity. setTextViewHTML and makeLinkClickable turn those links into in-app clicks, and
 * their href values are policy types passed through invokeShowPolicy and showPolicyByType to
 * getTypedIntent. Accepting saves the flag and launches the game; declining shuts the app down.
 */
package com.talveto.flowertown.policy;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.flowertown.LaunchActivity;
import com.talveto.flowertown.MainActivity;
import com.talveto.flowertown.MainApplication;
import com.talveto.flowertown.R;
import com.talveto.flowertown.utils.Util;

public class TermsEntryActivity extends Activity {
    /**
     * Set in onCreate and used by savePolicyAccepted as the context for storing the flag.
     */
    public static TermsEntryActivity instance = null;

    /**
     * Built lazily by getTypedIntent and reused on later link clicks.
     */
    public Intent termsIntent;
    public Intent serviceIntent;
    public Button acceptButton;
    public Button declineButton;


    /**
     * Only "Terms" selects the privacy policy; any other type, such as "Service", gets the service
     * intent.
     */
    public final Intent getTypedIntent(String type)
    {
        Log.d("TermsEntryActivity", String.format("getTypedIntent type: %s", type));
        if (type.equals("Terms")) {
            if (termsIntent == null) {
                termsIntent = new Intent(this, PolicyActivity.class);
                termsIntent.putExtra("AlertType", "Terms");
            }

            return termsIntent;
        }
        else {
            if (serviceIntent == null) {
                serviceIntent = new Intent(this, PolicyActivity.class);
                serviceIntent.putExtra("AlertType", "Service");
            }

            return serviceIntent;
        }
    }

    public final void moveToLaunchActivity()
    {
        Log.d("TermsEntryActivity", "moveToLaunchActivity is here!");
        Intent intent = new Intent(TermsEntryActivity.this, LaunchActivity.class);

        // LaunchActivity is started without finishing this activity.
        startActivity(intent);
        // Zero animations make the switch happen without a transition.
        overridePendingTransition(0, 0);
    }

    public final void savePolicyAccepted()
    {
        // Writes through the static instance, so onCreate must have run first.
        Util.setBoolForKey(instance, "policy", true);
    }

    public final void showPolicyByType(String type)
    {
        Log.d("TermsEntryActivity", "showPolicyByType is here");

        Intent intent = getTypedIntent(type);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan urlSpan)
    {
        Log.d("TermsEntryActivity", "makeLinkClickable is here");

        // Range and flags are read before the span is removed, so the replacement covers exactly
        // the same link text.
        int start = strBuilder.getSpanStart(urlSpan);
        int end = strBuilder.getSpanEnd(urlSpan);
        int flags = strBuilder.getSpanFlags(urlSpan);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // The href is a policy type such as "Service" or "Terms", not a web address.
                String mUrl = urlSpan.getURL();

                Log.d("TermsEntryActivity", String.format("makeLinkClickable onClick, mUrl: %s", mUrl));
                invokeShowPolicy(TermsEntryActivity.this, mUrl);
            }
        };

        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan stops the default link handling from trying to open the href as a
        // URL.
        strBuilder.removeSpan(urlSpan);
    }

    public void setTextViewHTML(TextView textView, String html)
    {
        Log.d("TermsEntryActivity", "setTextViewHTML is here");

        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // For tipDesc this finds two spans, one per link, and the loop replaces each.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        Log.d("TermsEntryActivity", "setTextViewHTML get URLSpan List");

        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        textView.setText(strBuilder);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void acceptPolicy(TermsEntryActivity activity)
    {
        activity.savePolicyAccepted();
    }

    public static void proceedToLaunch(TermsEntryActivity activity)
    {
        activity.moveToLaunchActivity();
    }

    public static void invokeShowPolicy(TermsEntryActivity activity, String type)
    {
        activity.showPolicyByType(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        Log.d("TermsEntryActivity", "TermsEntryActivity - onCreate, TermsEntryActivity.instance 创建完成");
        Util.NavigationBarStatusBar(this, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.terms_entry);

        acceptButton = findViewById(R.id.acceptBtn);
        declineButton = findViewById(R.id.declineBtn);

        ImageView commonBg = findViewById(R.id.commonbg);
        TextView tipLink = findViewById(R.id.tipLink);

        // A missing flag counts as not accepted, so a first run shows the consent screen.
        boolean policyAccepted = Util.getBoolForKey(this, "policy", false);
        if (!policyAccepted) {
            acceptButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            commonBg.setVisibility(View.VISIBLE);
        }
        else {
            acceptButton.setVisibility(View.INVISIBLE);
            declineButton.setVisibility(View.INVISIBLE);
            commonBg.setVisibility(View.INVISIBLE);

            // The rest of onCreate still runs after this call, wiring up the hidden buttons and
            // links.
            moveToLaunchActivity();
        }

        // The href values are the types getTypedIntent understands: "Service" opens the user
        // agreement and "Terms" the privacy policy.
        String tipDesc = "我已阅读并同意"
                + "<a href='Service'><u>用户协议</u></a>" + "与"
                + "<a href='Terms'><u>隐私政策</u></a>";

        setTextViewHTML(tipLink, tipDesc);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TermsEntryActivity", "consentBtn got clicked!");
                // The flag is saved before leaving so the next start skips this screen.
                acceptPolicy(TermsEntryActivity.this);
                proceedToLaunch(TermsEntryActivity.this);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TermsEntryActivity", "用户不同意隐私政策，退出游戏");
                // API 21 and above close the app through MainApplication.shutAll; older versions
                // finish the task stack from MainActivity.instance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    Log.d("TermsEntryActivity", "android版本号21及以上，走 shutAll");
                    ((MainApplication) MainApplication.getApplication()).shutAll();
                }
                else
                {
                    Log.d("TermsEntryActivity", "android版本号低于21，走 finishAffinity");
                    MainActivity.instance.finishAffinity();
                }
            }
        });
    }
}
