package com.talveto.flowertown;

import static com.talveto.flowertown.AppRun.js;
import static com.talveto.flowertown.AppRun.main;
import static com.talveto.flowertown.AppRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talveto.flowertown.wxapi.WXEntryActivity;
import com.talveto.flowertown.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** WeChat's answer delivered to a freshly started entry activity, which must then finish. */
    static String answer(Class<? extends Activity> entry, BaseResp resp, String api) {
        Activity a = Robolectric.buildActivity(entry).setup().get();
        ((IWXAPIEventHandler) a).onResp(resp);
        assertTrue(a.isFinishing());
        return sent(api);
    }

    @Test
    public void shareSendsToWeChatAndPassesOnItsAnswer() {
        MainActivity main = main(1);
        main.egretNative.callFromGame("TTShareImage", "{\"title\":\"t\",\"content\":\"c\",\"imageBase64\":\"" + PNG + "\"}");
        // the real SDK got the request and refused it: WeChat isn't installed
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        assertEquals("true", answer(WXEntryActivity.class, resp, "TTShareImage-js"));
        assertEquals(main.getString(R.string.errcode_success) + ", type=2", ShadowToast.getTextOfLatestToast());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("false", answer(WXEntryActivity.class, resp, "TTShareImage-js"));
    }

    @Test
    public void userInfoFailsWithoutTokenOrWeChat() {
        main(1);
        assertTrue(js("TTGetUserInfo", "wx", "TTGetUserInfo-js").startsWith("{\"code\": 0,"));
    }

    @Test
    public void wxPayFailsWithoutWeChat() {
        main(1);
        String got = js("TTPayAndroid", "{\"type\":\"wx\",\"paydata\":\"o1\",\"result\":\"{}\"}", "TTPayAndroid-js");
        assertTrue(got, got.startsWith("{\"isSucceed\":false,\"code\":4,"));
    }

    @Test
    public void wxPayEntryPassesOnWeChatsAnswer() {
        main(1);
        PayResp resp = new PayResp();
        assertEquals("{\"isSucceed\":true}", answer(WXPayEntryActivity.class, resp, "TTPayAndroid-js"));
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("{\"isSucceed\":false,\"code\":2,\"errMsg\":\"用户取消\"}", answer(WXPayEntryActivity.class, resp, "TTPayAndroid-js"));
    }
}
