/*
 * Tests the game's TTDownloadApk request against a local GameServer that serves a temporary folder
 * holding app.apk with the fixed APK bytes. The success test follows the progress and finish
 * messages sent to the game, the saved file, the request to allow unknown sources and, once that
 * result comes back, the install intent. The failure test asks for a file that is not there.
 */
package com.talveto.flowertown;

import static com.talveto.flowertown.AppRun.js;
import static com.talveto.flowertown.AppRun.main;
import static com.talveto.flowertown.AppRun.sent;
import static com.talveto.flowertown.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.talveto.flowertown.utils.Util;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkTest {
    static final byte[] APK = "PK apk bytes".getBytes();
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    GameServer server;

    @Before
    public void startServer() throws Exception {
        Files.write(root.newFile("app.apk").toPath(), APK);
        server = new GameServer(root.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String download(String file) {
        return js("TTDownloadApk", "{\"url\":\"http://127.0.0.1:18080/" + file + "\"}", "TTDownloadApk-js");
    }

    @Test
    public void downloadsThenAsksForInstallPermissionThenInstalls() throws Exception {
        MainActivity main = main(1);
        download("app.apk");
        // The test polls until the install-permission request has been started, since the download
        // finishes asynchronously.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals("{\"event\":\"onFinish\"}", sent("TTDownloadApk-js"));
        assertTrue(ShadowLog.getLogsForTag("EgretNativeAndroid").stream()
                .anyMatch(l -> l.msg.equals("to game TTDownloadApk-js: {\"event\":\"onPercent\",\"result\":100}")));
        // The download is saved as flowertown.apk in the app's download path, whatever its name on
        // the server, and must match APK byte for byte.
        File apk = new File(Util.getDownloadPath(main) + "flowertown.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertEquals(1, ask.requestCode);
        // Feeding back request code 1 with RESULT_OK is what makes the activity start the VIEW
        // intent through the file provider and then finish.
        main.onActivityResult(1, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.talveto.flowertown.fileprovider" + apk.getAbsolutePath(), install.getData().toString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingFileFails() {
        main(1);
        assertEquals("{\"event\":\"onFailed\"}", download("none.apk"));
    }
}
