/*
 * Receives WeChat Pay results and forwards them to WeChatManager. As in WXEntryActivity, both
 * onCreate and onNewIntent pass the intent to an IWXAPI that calls back onResp. Pay responses are
 * mapped by errCode onto paySuccess or payError. The activity finishes after any response, while
 * requests are ignored and leave it open.
 */
package com.talveto.flowertown.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	public static String className = WXPayEntryActivity.class.getSimpleName();
	
	public IWXAPI api;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeChatManager.APP_ID);
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Requests are ignored and, unlike onResp, do not finish the activity.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Logged for every response before the type check, so non-pay responses appear in the log
		// too.
		Log.d(className, "onPayFinish, errCode = " + resp.errCode);

		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){

            // The mapping is ERR_OK to paySuccess, ERR_COMM to code 1, ERR_USER_CANCEL to code 2,
            // and any other errCode to 3. Codes 4 and 5 come from WeChatManager.prepayWeixin, so
            // the page can tell where a failure arose.
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    WeChatManager.getInstance().paySuccess();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
					WeChatManager.getInstance().payError(1, "支付失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WeChatManager.getInstance().payError(2, "用户取消");
                    break;
                default:
                    WeChatManager.getInstance().payError(3, "未知错误");
                    break;
            }
		}
        // Finishes whether or not the response was a pay result.
        finish();
	}
}
