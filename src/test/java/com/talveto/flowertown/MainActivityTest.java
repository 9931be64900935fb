package com.talveto.flowertown;

import static com.talveto.flowertown.AppRun.js;
import static com.talveto.flowertown.AppRun.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheEngineWithTheBuiltInGameAndSwallowsBack() {
        MainActivity main = main(0);
        assertTrue(main.egretNative.gameUrl.startsWith(main.getString(R.string.assets_game_url) + "?examine=0"));
        assertEquals(main.getFilesDir().getAbsolutePath() + "/preload/", main.egretNative.config.preloadPath);
        assertEquals(23, main.egretNative.interfaces.size());
        assertEquals(main.backgroundView.getParent(), main.rootLayout);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void rewardAdRewardsTheGame() {
        main(1);
        assertEquals("true", js("TTRewardVideoAd", "{\"userID\":\"u1\"}", "TTRewardVideoAd-js"));
    }

    @Test
    public void quitFinishesEveryScreen() {
        MainActivity main = main(1);
        assertTrue(AppRun.exits(() -> js("TTQuit", "", "none")));
        assertTrue(main.isFinishing());
    }
}
