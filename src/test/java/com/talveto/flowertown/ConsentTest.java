/*
 * Drives the consent flow from the app's launcher entry under Robolectric. launcher() resolves the
 * package's launch intent, checks that it targets TermsEntryActivity and builds that activity, and
 * next() reads the intent the activity started. The tests accept, decline and tap the two text
 * links, then check the stored "policy" flag and the screen that follows. assertPolicy opens the
 * policy page from an intent and closes it again, and MainActivityTest reuses it.
 */
package com.talveto.flowertown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talveto.flowertown.policy.PolicyActivity;
import com.talveto.flowertown.policy.TermsEntryActivity;
import com.talveto.flowertown.policy.TermsServiceTriggerActivity;
import com.talveto.flowertown.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private static TermsEntryActivity launcher() {
        Intent intent = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
        // Fails early if the manifest's launcher entry is not TermsEntryActivity, so every test
        // here starts where a user would.
        assertEquals(TermsEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TermsEntryActivity.class, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void acceptSavesConsentAndOpensLaunchThenLaterLaunchesSkipIt() {
        TermsEntryActivity consent = launcher();
        // Before a choice is made nothing has been started; the accept click is what moves on.
        assertNull(next(consent));
        assertEquals(View.VISIBLE, consent.declineButton.getVisibility());
        consent.acceptButton.performClick();
        assertTrue(Util.getBoolForKey(consent, "policy", false));
        assertEquals(LaunchActivity.class.getName(), next(consent).getComponent().getClassName());

        // A second launch in the same test sees the flag the first one saved: the accept button is
        // INVISIBLE and LaunchActivity is started without a click.
        TermsEntryActivity again = launcher();
        assertEquals(View.INVISIBLE, again.acceptButton.getVisibility());
        assertEquals(LaunchActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void declineFinishesEveryScreenAndExits() {
        TermsEntryActivity consent = launcher();
        assertTrue(AppRun.exits(() -> consent.declineButton.performClick()));
        assertTrue(consent.isFinishing());
        // Declining finishes more than this screen: the application's activity list must be empty,
        // and the "policy" flag stays false.
        assertTrue(AppRun.app().activities.isEmpty());
        assertFalse(Util.getBoolForKey(consent, "policy", false));
    }

    @Test
    public void linksOpenTheUserAgreementAndThePrivacyPolicy() {
        TermsEntryActivity consent = launcher();
        TextView link = consent.findViewById(R.id.tipLink);
        // The tip text must carry exactly two ClickableSpans: the first opens the "Service" page
        // titled 用户协议 (user agreement), the second the "Terms" page titled 隐私政策 (privacy policy).
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(link);
        assertPolicy(next(consent), "Service", "用户协议");
        spans[1].onClick(link);
        assertPolicy(next(consent), "Terms", "隐私政策");
    }

    @Test
    public void triggerOpensThePrivacyPolicy() {
        Activity trigger = Robolectric.buildActivity(TermsServiceTriggerActivity.class).setup().get();
        assertPolicy(next(trigger), "Terms", "隐私政策");
    }

    /** Opens the policy page for intent and checks its picture, text and closing button. */
    static void assertPolicy(Intent intent, String type, String title) {
        assertEquals(type, intent.getStringExtra("AlertType"));
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        // Only the "Terms" type shows termsView; any other type, such as "Service", must leave it
        // INVISIBLE.
        assertEquals(type.equals("Terms") ? View.VISIBLE : View.INVISIBLE, page.findViewById(R.id.termsView).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.textView2)).getText().toString().contains(title));
        page.findViewById(R.id.consentBtn).performClick();
        assertTrue(page.isFinishing());
    }
}
