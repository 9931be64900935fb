/*
 * Tests the ali branch of TTPayAndroid against the PayTask stub: by default a payment fails with
 * code 6001, and after answerNextWith("9000") the next one succeeds.
 */
package com.talveto.flowertown;

import static com.talveto.flowertown.AppRun.js;
import static com.talveto.flowertown.AppRun.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    static final String ALI = "{\"type\":\"ali\",\"paydata\":\"o1\",\"result\":\"info\"}";

    @Test
    public void aliPayPassesOnAlipaysAnswer() {
        main(1);
        String got = js("TTPayAndroid", ALI, "TTPayAndroid-js");
        assertTrue(got, got.startsWith("{\"isSucceed\":false,\"code\":6001,"));
        PayTask.answerNextWith("9000");
        assertEquals("{\"isSucceed\":true}", js("TTPayAndroid", ALI, "TTPayAndroid-js"));
    }
}
