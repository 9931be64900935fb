/*
 * Tests LaunchActivity, which reads config.json from a local GameServer, may download and unzip a
 * game package into the preload folder, and then starts MainActivity. launch(config) writes the
 * config and a game folder holding index.html into a temporary folder, serves them only for one
 * launch, grants READ_PHONE_STATE and returns the MainActivity intent. preload() names the folder
 * the game is unzipped into, derived from the preload_game_url string. The last two tests call
 * unzipGame directly on the activity left in the launch field, so they need a launch first.
 */
package com.talveto.flowertown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.talveto.flowertown.pangle.TTAdManagerHolder;
import com.talveto.flowertown.trackingio.TrackingManager;
import com.talveto.flowertown.utils.Util;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public TemporaryFolder www = new TemporaryFolder();

    private LaunchActivity launch;

    /** Serves config (null: no server) and starts LaunchActivity; returns the MainActivity intent it gives. */
    private Intent launch(String config) throws Exception {
        // When this permission is not granted the activity shows its permission picture and waits
        // for a click, as the first test shows.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GameServer server = null;
        if (config != null) {
            Files.write(www.newFile("config.json").toPath(), config.getBytes("UTF-8"));
            new File(www.newFolder("game"), "index.html").createNewFile();
            server = new GameServer(www.getRoot());
        }
        try {
            launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda keep the intent it found, since a lambda can
            // only capture effectively final locals.
            AppRun.waitUntil(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
            return next[0];
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private File preload() {
        return new File(launch.getFilesDir(), "preload/" + Util.getFileDirByUrl(launch.getString(R.string.preload_game_url)));
    }

    @Test
    public void permissionPictureAndButtonAskThenLaunchGoesOnWhenRefused() {
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, launch.permissionImage.getVisibility());
        launch.acquiesceButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] asked = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Denying READ_PHONE_STATE under request code 111 must not block start-up: the message
        // switches to downloading the config and the acquiesce flag is saved.
        launch.onRequestPermissionsResult(111, asked, new int[] {PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("正在下载配置文件...", launch.messageText.getText().toString());
        assertTrue(Util.getBoolForKey(launch, "acquiesce", false));
    }

    @Test
    public void startUpInitialisesAdsTrackingAndOaid() throws Exception {
        // Clears the OAID, the ad init flag and the TrackingIO key first, so the asserts below
        // prove that this launch set them.
        MainApplication.setOaid(null);
        TTAdManagerHolder.sInit = false;
        TrackingManager.appKey = null;
        launch(null);
        assertTrue(TTAdManagerHolder.sInit);
        assertEquals("YOUR_TRACKINGIO_APP_KEY", TrackingManager.appKey);
        assertNotNull(MainApplication.getOaid());
        assertEquals(MainApplication.getOaid(), Util.getUniqueIdentifier());
    }

    @Test
    public void newVersionIsDownloadedAndUnzippedOverTheOldOne() throws Exception {
        // A file left from an older version in the preload folder must be gone once the new
        // package is unzipped over it.
        File stale = new File(new File(AppRun.app().getFilesDir(), "preload/" + Util.getFileDirByUrl(AppRun.app().getString(R.string.preload_game_url))), "old.js");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        Intent main = launch("{\"Examine\":1,\"GameZipUrl\":\"http://127.0.0.1:18080/game.zip\",\"GameVersion\":\"2\"}");
        assertTrue(new File(preload(), "index.html").exists());
        assertFalse(stale.exists());
        assertFalse(new File(preload(), "game.zip").exists());
        assertEquals("2", Util.getStringForKey(launch, "GameVersion", ""));
        assertEquals(1, main.getIntExtra("Examine", -1));
        // clearCache is true after a new package was unpacked; the next test expects it false when
        // the stored version already matches.
        assertTrue(main.getBooleanExtra("clearCache", false));
    }

    @Test
    public void storedVersionGoesStraightToTheGame() throws Exception {
        // With GameVersion 2 already stored, a config naming version 2 needs no download, so no
        // preload folder is created.
        Util.setStringForKey(AppRun.app(), "GameVersion", "2");
        Intent main = launch("{\"Examine\":1,\"GameZipUrl\":\"http://127.0.0.1:18080/game.zip\",\"GameVersion\":\"2\"}");
        assertFalse(preload().exists());
        assertEquals(1, main.getIntExtra("Examine", -1));
        assertFalse(main.getBooleanExtra("clearCache", true));
    }

    @Test
    public void examineZeroEmptyBadOrNoConfigStartTheBuiltInGame() throws Exception {
        assertEquals(0, launch("{\"Examine\":0,\"GameZipUrl\":\"\",\"GameVersion\":\"3\"}").getIntExtra("Examine", -1));
        // Recreating the folder is needed because TemporaryFolder.newFile throws when config.json
        // already exists.
        www.delete();
        www.create();
        assertEquals(0, launch("").getIntExtra("Examine", -1));
        www.delete();
        www.create();
        assertEquals(0, launch("{\"Examine\":1}").getIntExtra("Examine", -1));
        // Examine is 0 in each case here: 0 in the config, an empty config, a config without
        // GameZipUrl or GameVersion, and no server at all.
        assertEquals(0, launch(null).getIntExtra("Examine", -1));
        assertFalse(preload().exists());
    }

    @Test
    public void failedDownloadOrUnzipStartsTheBuiltInGame() throws Exception {
        // Port 1 is not where the local server listens, so the download fails and the built-in
        // game starts with Examine 0.
        assertEquals(0, launch("{\"Examine\":1,\"GameZipUrl\":\"http://127.0.0.1:1/game.zip\",\"GameVersion\":\"2\"}").getIntExtra("Examine", -1));
        // a zip whose entry ends early, as a download cut short leaves it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("js/main.js"));
            out.write(new byte[100000]);
        }
        File zip = new File(preload(), "game.zip");
        // Keeps only the first 60 bytes of the archive, so the entry's data ends early and
        // unzipGame fails mid-read; even with examine forced to 1 the result is Examine 0.
        Files.write(zip.toPath(), Arrays.copyOf(bytes.toByteArray(), 60));
        launch.examine = 1;
        launch.unzipGame(zip);
        Intent[] next = new Intent[1];
        AppRun.waitUntil(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
        assertEquals(0, next[0].getIntExtra("Examine", -1));
    }

    @Test
    public void unzipSkipsEntriesOutsideThePreloadFolder() throws Exception {
        launch(null);
        File zip = new File(preload(), "game.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The ../ name would land beside the preload folder; unzipGame must skip it, still
            // extract js/main.js and save the gameVersion set just before.
            out.putNextEntry(new ZipEntry("../evil.js"));
            out.putNextEntry(new ZipEntry("js/main.js"));
            out.write(1);
        }
        launch.gameVersion = "4";
        launch.unzipGame(zip);
        AppRun.waitUntil(() -> shadowOf(launch).getNextStartedActivity() != null);
        assertTrue(new File(preload(), "js/main.js").exists());
        assertFalse(new File(preload().getParentFile(), "evil.js").exists());
        assertEquals("4", Util.getStringForKey(launch, "GameVersion", ""));
    }
}
