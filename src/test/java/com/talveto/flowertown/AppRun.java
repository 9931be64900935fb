package com.talveto.flowertown;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the main screen as LaunchActivity opens it, the game's side of the engine, and waits. */
final class AppRun {
    private AppRun() {
    }

    static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** As LaunchActivity.checkUpdateGame and startGame do: init, then MainActivity with the config's extras. */
    static MainActivity main(int examine) {
        app().init();
        Intent intent = new Intent(app(), MainActivity.class).putExtra("Examine", examine);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Calls a JS interface as the game does and returns what the game got back on api. */
    static String js(String name, String message, String api) {
        MainActivity.instance.egretNative.sentToGame.remove(api);
        MainActivity.instance.egretNative.callFromGame(name, message);
        waitUntil(() -> sent(api) != null);
        return sent(api);
    }

    static String sent(String api) {
        synchronized (MainActivity.instance.egretNative.sentToGame) {
            return MainActivity.instance.egretNative.sentToGame.get(api);
        }
    }

    /** Runs r with System.exit turned into an exception; says whether r exited. */
    static boolean exits(Runnable r) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until done holds, for background threads that answer on it. */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
