/*
 * Singleton that drives WeChat login, payment and sharing, and reports each outcome to the web
 * page through MainActivity.jsEvent, plus a tracking call for login and payment. regToWx must run
 * first, because it stores the activity and creates the IWXAPI that the other methods use. Login
 * runs loginWeiXin, then auth via WeChat, then loginWXResp (called from WXEntryActivity), then
 * fetchUserInfo, which notifies. Payment starts in prepayWeixin and ends in paySuccess or
 * payError, which WXPayEntryActivity calls using the orderId stored earlier.
 */
package com.talveto.flowertown.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.talveto.flowertown.MainActivity;
import com.talveto.flowertown.UserInfo.LoginUserInfo;
import com.talveto.flowertown.add.AdCode;
import com.talveto.flowertown.rangersapplog.RangersAppLogManager;
import com.talveto.flowertown.utils.InvokeListener;
import com.talveto.flowertown.utils.JsonUtil;
import com.talveto.flowertown.utils.Util;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatManager {

    /**
     * Holds only the latest order; paySuccess and payError read it when recording the purchase, so
     * a second prepayWeixin before the first result arrives overwrites it.
     */
    public String orderId;
    public final static String TAG = WeChatManager.class.getSimpleName();
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Null until regToWx runs; isWXAppInstalled, sendAuthRequest, prepayWeixin and shareImage all
     * dereference it.
     */
    public IWXAPI api;
    public static final String AppSecret = "YOUR_WECHAT_APP_SECRET";

    public static WeChatManager instance;
    /**
     * Created lazily on first call; the class lock is taken only while no instance has been seen.
     */
    public static WeChatManager getInstance() {
        if (instance == null) {
            synchronized (WeChatManager.class) {
                if (instance == null) {
                    instance = new WeChatManager();
                }
            }
        }
        return instance;
    }


    /**
     * Set by regToWx by casting its Context, so passing a non-Activity context throws
     * ClassCastException. It serves as the context for HTTP calls, stored preferences and toasts.
     */
    public Activity activity;

    public void regToWx(Context context) {
        activity = (Activity) context;
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);

    }

    public boolean isWXAppInstalled(){
        return api.isWXAppInstalled();
    }

    /**
     * Exchanges the auth code for tokens. A reply with "errcode", a missing field (getString
     * throws JSONException), a network error or a failure all report code 1. Otherwise the three
     * values are stored and fetchUserInfo continues.
     */
    public void loginWXResp(String code) {
        // 获取access_tokens
        String accessUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                APP_ID,
                AppSecret,
                code
        );

        Util.invokeAsync(activity, accessUrl, new InvokeListener() {
            @Override
            public void onSuccess(String jsonResult) {
                try {
                    JSONObject resp = new JSONObject(jsonResult);
                    if (resp.has("errcode")) {
                        notifyLoginFailure(1,"验证登录失败");
                        return;
                    }
                    String access_token = resp.getString("access_token");
                    String refresh_token = resp.getString("refresh_token");
                    String openid = resp.getString("openid");
                    // Persisting the token and openid lets a later loginWeiXin skip the WeChat
                    // authorization screen.
                    Util.setStringForKey(activity, "access_token",  access_token);
                    Util.setStringForKey(activity, "refresh_token",  refresh_token);
                    Util.setStringForKey(activity, "openid",  openid);
                    fetchUserInfo(access_token, openid);
                } catch (JSONException e) {
                    Log.d(TAG,e.toString());
                    notifyLoginFailure(1,"验证登录失败");
                }


            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG,"loginWXResp onError" + e.toString());
                notifyLoginFailure(1,"验证登录失败");
            }

            @Override
            public void onFailure() {
                Log.d(TAG,"loginWXResp onFailure");
                notifyLoginFailure(1,"验证登录失败");
            }
        });

    }

    /**
     * openid and token are written into LoginUserInfo before the request, so they stay set even if
     * the user-info call fails.
     */
    public final void fetchUserInfo(String access_token, String openid) {
        LoginUserInfo.getLoginUserInfo().h5game_openid = openid;
        LoginUserInfo.getLoginUserInfo().h5sdk_sessionid = access_token;
        // 获取个人信息
        String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" +openid;
        Util.invokeAsync(activity, userInfoUrl, new InvokeListener() {
            @Override
            public void onSuccess(String jsonResult) {
                Log.d(TAG,jsonResult);
                try {
                    JSONObject resp = new JSONObject(jsonResult);
                    // An error here, for example from an expired stored token, starts a fresh
                    // authorization instead of failing; its code comes back through
                    // WXEntryActivity into loginWXResp.
                    if (resp.has("errcode")) {
                        sendAuthRequest();
                        return;
                    }
                    LoginUserInfo.getLoginUserInfo().nickName = resp.getString("nickname");
                    // "sex" is read as an int; a missing or non-numeric value throws and becomes
                    // failure code 1.
                    LoginUserInfo.getLoginUserInfo().gender = resp.getInt("sex");
                    LoginUserInfo.getLoginUserInfo().province = resp.getString("province");
                    LoginUserInfo.getLoginUserInfo().city = resp.getString("city");
                    LoginUserInfo.getLoginUserInfo().country = resp.getString("country");
                    LoginUserInfo.getLoginUserInfo().avatarUrl = resp.getString("headimgurl");

                    notifyLoginSuccess();
                } catch (JSONException e) {
                    Log.d(TAG,e.toString());
                    notifyLoginFailure(1,"验证登录失败");
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG,"Req_UserInfo onError"+ e.toString());
                notifyLoginFailure(1,"验证登录失败");
            }

            @Override
            public void onFailure() {
                Log.d(TAG,"Req_UserInfo onFailure");
                notifyLoginFailure(1,"验证登录失败");
            }
        });
    }

    /**
     * Checks in this order: if a stored token and openid are both non-empty, it goes straight to
     * fetchUserInfo without an install check; otherwise, if WeChat is installed, it requests
     * authorization; otherwise it reports code 0.
     */
    public void loginWeiXin() {
        String access_token = Util.getStringForKey(activity, "access_token", "");
        String refresh_token = Util.getStringForKey(activity, "refresh_token", "");
        String openid = Util.getStringForKey(activity, "openid", "");
        if(!(access_token.equals("")) && !(openid.equals(""))){
            fetchUserInfo(access_token,openid);
        }else if(isWXAppInstalled()){
            sendAuthRequest();
        }else {
            Log.d(TAG,"没有安装微信！");
            notifyLoginFailure(0,"没有安装微信！");
        }
    }

    /**
     * The scope asks for user-info permission, and the state string comes back unchanged in the
     * response. If sendReq returns false, the request was not dispatched and failure code 1 is
     * reported; otherwise the result arrives later in WXEntryActivity.onResp.
     */
    public final void sendAuthRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        if (!api.sendReq(req)) {
            notifyLoginFailure(1,"验证登录失败");
        }
    }

    public final void notifyLoginSuccess() {
        // On success the page receives the whole LoginUserInfo serialized as JSON under the
        // GetUserInfo event.
        MainActivity.jsEvent(AdCode.GetUserInfo, JsonUtil.toJson(LoginUserInfo.getLoginUserInfo()));
        RangersAppLogManager.getInstance().DataTrackingLogin("wechat",true);
    }

    public final void notifyLoginFailure(int code, String msg) {
        // Failure codes are 0 for not installed, 1 for token or user-info errors, and 2 for
        // authorization refused (from WXEntryActivity). Code 1 produces {"code":
        // 1,"errMsg":"..."}.
        MainActivity.jsEvent(AdCode.GetUserInfo, "{\"code\": "+ code + ",\"errMsg\":\""+msg+"\"}");
        RangersAppLogManager.getInstance().DataTrackingLogin("wechat",false);
    }

    public void prepayWeixin(String orderId, String result) {
        // Stored before the install check, so even the code-4 failure is tracked against this
        // order.
        this.orderId = orderId;

        if(!isWXAppInstalled()){
            Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
            payError(4,"没有安装微信");
            return;
        }


        try {
            JSONObject json = new JSONObject(result);
            // A reply without "retcode" is taken as payment parameters; any of the seven fields
            // missing throws and is reported as code 5.
            if (json.has("retcode") == false) {

                PayReq req = new PayReq();
                // 应用APPID
                req.appId = json.getString("appid");
                // 商户号
                req.partnerId = json.getString("partnerid");
                // 预支付订单
                req.prepayId = json.getString("prepayid");
                // 随机串，防重发
                req.nonceStr = json.getString("noncestr");
                // 时间戳，防重发
                req.timeStamp = json.getString("timestamp");
                // 商家根据财付通文档填写的数据和签名
                req.packageValue = json.getString("package");
                // 商家根据微信开放平台文档对数据做的签名
                req.sign = json.getString("sign");
                // The return value is not checked; the outcome arrives through
                // WXPayEntryActivity.onResp.
                api.sendReq(req);
            }
            else {
                Log.d("PAY_GET_TOKEN", json.getString("retmsg"));
                payError(5,"支付数据错误！");
            }
        }
        catch (Exception e) {
            Log.e("TASK_GET_TOKEN", e.getMessage() + "");
            payError(5,"支付数据错误！");
        }
    }

    /**
     * Example payload: {"isSucceed":false,"code":5,"errMsg":"..."}.
     */
    public void payError(int code, String msg) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("isSucceed", false);
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("errMsg", msg);
        MainActivity.jsEvent(AdCode.PayAndroid, jsonObject.toString());
        RangersAppLogManager.getInstance().DataTrackingPurchase(orderId,"wechat",false);
    }
    public void paySuccess() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("isSucceed", true);
        // A success payload carries only isSucceed, with no code or errMsg.
        MainActivity.jsEvent(AdCode.PayAndroid, jsonObject.toString());
        RangersAppLogManager.getInstance().DataTrackingPurchase(orderId,"wechat",true);
    }

    public void shareImage(String imageData, String title, String desc, int type) {

        try {
            // Invalid base64 throws IllegalArgumentException, which reaches the catch below and
            // reports "false".
            byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
            if(bytes != null && bytes.length > 0){
                // decodeByteArray returns null for bytes that are not an image, and the getWidth
                // call below then throws and is caught, reporting "false".
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                WXWebpageObject webpageObj = new WXWebpageObject();
                webpageObj.webpageUrl = "https://www.baidu.com";
                // 缩略图边长不超过 120，PNG 编码后在微信 64KB 的限制之内
                float scale = Math.min(1f, 120f / Math.max(bmp.getWidth(), bmp.getHeight()));
                // Math.max(1, ...) keeps each side at least 1 px; for 1000x4, the height rounds
                // 0.48 to 0 and becomes 1.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), Math.max(1, Math.round(bmp.getHeight() * scale)), true);

                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = webpageObj;
                mediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图

                mediaMessage.title = title;
                mediaMessage.description = desc;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage";
                req.message = mediaMessage;
                // Type 0 shares to a chat and type 1 to the timeline; any other value leaves scene
                // unset.
                switch (type){
                    case 0:{
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        break;
                    }
                    case 1:{
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        break;
                    }
                }
                // Only a failed dispatch reports "false" here; the real share result arrives later
                // in WXEntryActivity.onResp.
                if (!api.sendReq(req)) {
                    MainActivity.jsEvent(AdCode.ShareImage, "false");
                }

                Log.d(TAG,"reqShare Ok:" + desc);
            }else {
                Log.d(TAG,"reqShare file not exists:");
                // An empty decoded image is reported the same way as a failed share.
                MainActivity.jsEvent(AdCode.ShareImage, "false");
            }
        } catch (Exception e) {
            Log.d(TAG, "shareImage fail");
            e.printStackTrace();
            MainActivity.jsEvent(AdCode.ShareImage, "false");
        }
    }
}
