/*
 * Robolectric test that starts the app twice from its manifest's launcher intent and prints each
 * screen. It drives the consent screen, the launch screen's permission request and the hand-off to
 * the main screen. A local GameServer serves files from stubs/gameserver/www during the run, and
 * the second walk shows what a repeat start of the same install does.
 */
package com.talveto.flowertown;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start (README): the host's part only; runs the app from its manifest and prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends Log output to standard out, so the app's log lines appear among the printed
        // screens.
        ShadowLog.stream = System.out;
        GameServer server = new GameServer(new File("stubs/gameserver/www"));
        try {
            System.out.println("== First start");
            walk(launcher());
            System.out.println("== Second start of the same install");
            walk(launcher());
        } finally {
            // The server is stopped even when a walk throws.
            server.stop();
        }
    }

    /** The launcher activity and its intent, as the manifest gives them. */
    private static Activity launcher() {
        // The launch intent comes from the package manager, so the test follows whichever activity
        // the manifest names as launcher rather than a fixed class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher: " + intent.getComponent().getClassName());
        return start(intent);
    }

    private static Activity start(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity; a
            // missing class becomes an IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drives one start, from the given first activity to the main screen, and returns the
     * MainActivity.
     */
    private static Activity walk(Activity consent) throws Exception {
        // If the first screen already started another activity, consent was given earlier.
        // Otherwise accept is tapped and the activity it starts is taken.
        Intent next = shadowOf(consent).getNextStartedActivity();
        if (next == null) {
            System.out.println("Consent screen: " + text(consent, R.id.tipLink) + " | buttons: "
                    + text(consent, R.id.acceptBtn) + ", " + text(consent, R.id.declineBtn));
            System.out.println("Tap: " + text(consent, R.id.acceptBtn));
            consent.findViewById(R.id.acceptBtn).performClick();
            next = shadowOf(consent).getNextStartedActivity();
        } else {
            System.out.println("Consent already given: straight on");
        }
        LaunchActivity launch = (LaunchActivity) start(next);
        Button acquiesce = launch.findViewById(R.id.btn_acquiesce);
        // The permission button is handled only when visible. The test grants every requested
        // permission and calls onRequestPermissionsResult itself with the activity's request code,
        // since Robolectric does not answer permission dialogs.
        if (acquiesce.getVisibility() == View.VISIBLE) {
            System.out.println("Launch screen: the permission picture and the button " + acquiesce.getText());
            acquiesce.performClick();
            // One second of looper time lets the click's handler run before the request is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            String[] asked = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
            System.out.println("Asked for " + Arrays.toString(asked) + "; the user allows");
            // Clears the intent queued by the permission request, so the loop below sees only the
            // next start.
            shadowOf(launch).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            launch.onRequestPermissionsResult(launch.permissionRequestCode, asked, granted);
        }
        Intent main = null;
        // Waits up to 200 rounds, each 100 ms of looper time plus a 50 ms real sleep, for
        // background work to start the main screen; that is at most about 10 s of real sleep. If
        // nothing starts, main stays null and start(main) fails.
        for (int i = 0; i < 200 && main == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            main = shadowOf(launch).getNextStartedActivity();
            Thread.sleep(50);
        }
        System.out.println("Launch screen: " + launch.messageText.getText());
        System.out.println("Config: Examine=" + launch.examine + " GameZipUrl=" + launch.gameZipUrl + " GameVersion=" + launch.gameVersion);
        File preload = new File(launch.getFilesDir(), "preload");
        System.out.println("Preload folder: " + list(preload));
        MainActivity game = (MainActivity) start(main);
        System.out.println("Main screen: engine URL " + game.egretNative.gameUrl);
        System.out.println("preloadPath " + game.egretNative.config.preloadPath);
        System.out.println("JS interfaces: " + game.egretNative.interfaces.keySet());
        return game;
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * Lists folders recursively, with directories shown as "name/ [contents]" and files by name; a
     * missing or empty folder gives "".
     */
    private static String list(File dir) {
        StringBuilder out = new StringBuilder();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            out.append(files[i].isDirectory() ? files[i].getName() + "/ [" + list(files[i]) + "] " : files[i].getName() + " ");
        }
        return out.toString().trim();
    }
}
