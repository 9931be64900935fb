/*
 * Tests WeChat sharing, login, user info and payment through the game bridge, with no WeChat app
 * on the device. answer() builds an entry activity, hands it a response, checks that it finishes
 * and returns what was sent to the game on the given channel. The login test also runs a local
 * WeChatServer that answers the token and user-info requests made from an auth code.
 */
package com.talveto.flowertown;

import static com.talveto.flowertown.AppRun.js;
import static com.talveto.flowertown.AppRun.main;
import static com.talveto.flowertown.AppRun.sent;
import static com.talveto.flowertown.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talveto.flowertown.utils.Util;
import com.talveto.flowertown.wxapi.WXEntryActivity;
import com.talveto.flowertown.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import wechatserver.WeChatServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** WeChat's answer delivered to a freshly started entry activity, which must then finish. */
    static String answer(Class<? extends Activity> entry, BaseResp resp, String api) {
        // onResp is called directly, as IWXAPI.handleIntent would, so no intent from WeChat is
        // needed.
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
        // The refused request is answered false at once; the later response from the entry
        // activity sends true or false again on the same channel.
        assertEquals("false", sent("TTShareImage-js"));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        assertEquals("true", answer(WXEntryActivity.class, resp, "TTShareImage-js"));
        // A success toast carries the response type, and SendMessageToWX responses have type 2.
        assertEquals(main.getString(R.string.errcode_success) + ", type=2", ShadowToast.getTextOfLatestToast());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("false", answer(WXEntryActivity.class, resp, "TTShareImage-js"));
    }

    @Test
    public void userInfoFailsWithoutTokenOrWeChat() {
        main(1);
        // With no stored token and no WeChat, user info answers code 0; a denied auth answer gives
        // code 2.
        assertTrue(js("TTGetUserInfo", "wx", "TTGetUserInfo-js").startsWith("{\"code\": 0,"));
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(answer(WXEntryActivity.class, denied, "TTGetUserInfo-js").startsWith("{\"code\": 2,"));
    }

    @Test
    public void loginGetsTokenAndUserInfoFromWeChatsServer() throws Exception {
        WeChatServer server = new WeChatServer();
        try {
            MainActivity main = main(1);
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "auth-code-5521";
            // Clears the earlier answer so the wait below sees only the one produced from this
            // auth code.
            main.egretNative.sentToGame.remove("TTGetUserInfo-js");
            answer(WXEntryActivity.class, resp, "TTGetUserInfo-js");
            waitUntil(() -> sent("TTGetUserInfo-js") != null);
            String answered = sent("TTGetUserInfo-js");
            JSONObject user = new JSONObject(answered);
            // Each value is the auth code with a prefix: auth-code-5521 gives
            // openid-auth-code-5521 and token-auth-code-5521, which ties every field to this
            // login.
            assertEquals("openid-auth-code-5521", user.getString("h5game_openid"));
            assertEquals("player openid-auth-code-5521", user.getString("nickName"));
            assertEquals("token-auth-code-5521", Util.getStringForKey(main, "access_token", ""));
            // WeChat isn't installed: a later login answers from the stored token
            assertEquals(answered, js("TTGetUserInfo", "wx", "TTGetUserInfo-js"));
            // a token that WeChat's server refuses: WeChat is asked to log in again
            Util.setStringForKey(main, "access_token", "stale");
            // Clears the log so the wait below finds only the sendReq failure caused by this call,
            // not one logged earlier.
            ShadowLog.clear();
            main.egretNative.callFromGame("TTGetUserInfo", "wx");
            waitUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wxPayFailsWithoutWeChat() {
        main(1);
        String got = js("TTPayAndroid", "{\"type\":\"wx\",\"paydata\":\"o1\",\"result\":\"{}\"}", "TTPayAndroid-js");
        // Without WeChat the wx branch fails at once with code 4.
        assertTrue(got, got.startsWith("{\"isSucceed\":false,\"code\":4,"));
    }

    @Test
    public void wxPayEntryPassesOnWeChatsAnswer() {
        main(1);
        PayResp resp = new PayResp();
        // A PayResp with default fields counts as success; ERR_USER_CANCEL gives code 2 with the
        // message 用户取消 (user cancelled).
        assertEquals("{\"isSucceed\":true}", answer(WXPayEntryActivity.class, resp, "TTPayAndroid-js"));
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("{\"isSucceed\":false,\"code\":2,\"errMsg\":\"用户取消\"}", answer(WXPayEntryActivity.class, resp, "TTPayAndroid-js"));
    }
}
