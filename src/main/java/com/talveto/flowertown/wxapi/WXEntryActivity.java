/*
 * Relays WeChat's callbacks for login authorization and message sharing back into the app.
 * onCreate builds an IWXAPI and hands it the launching intent, and onNewIntent does the same for
 * intents that reach an existing instance; the SDK then calls onReq or onResp on this activity.
 * Login results go to the WeChatManager singleton, while share results reach the page through
 * MainActivity.jsEvent and a toast. Both callbacks end with finish(), so the activity only passes
 * results on.
 */
package com.talveto.flowertown.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talveto.flowertown.MainActivity;
import com.talveto.flowertown.R;
import com.talveto.flowertown.add.AdCode;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{



	public IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This IWXAPI is created per activity and is separate from WeChatManager.api; it is only
		// used to parse intents.
		api = WXAPIFactory.createWXAPI(this, WeChatManager.APP_ID, false);
		try {
			Intent intent = getIntent();
			// Exceptions are only printed, and finish() is only called from onReq/onResp, so if
			// handleIntent throws, the activity stays open.
			api.handleIntent(intent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent() calls return the newest callback
		// rather than the one that first created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
		
        // Requests coming from WeChat are not acted on; they only close the activity.
        finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// On ERR_OK the response is cast to SendAuth.Resp, and its one-time code goes to
		// loginWXResp to be exchanged for a token. Any other errCode reports login failure code 2.
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){//登陆的返回
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){//授权成功
				 SendAuth.Resp newResp = (SendAuth.Resp) resp;
				String authCode = newResp.code;
				WeChatManager.getInstance().loginWXResp(authCode);
			}else{//取消或拒绝授权
				WeChatManager.getInstance().notifyLoginFailure(2,"授权失败");
			}
		}
			
		//0成功，-2用户取消
		if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
		{
			// Preset so that codes not listed below still find a message string; every branch
			// except ERR_OK tells the page "false".
			int reId = R.string.errcode_unknown;
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_COMM:
					reId = R.string.errcode_unknown;
					MainActivity.jsEvent(AdCode.ShareImage, "false");
					break;
				case BaseResp.ErrCode.ERR_OK:
					reId = R.string.errcode_success;
					MainActivity.jsEvent(AdCode.ShareImage, "true");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					reId = R.string.errcode_cancel;
					MainActivity.jsEvent(AdCode.ShareImage, "false");
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					reId = R.string.errcode_unsupported;
					MainActivity.jsEvent(AdCode.ShareImage, "false");
					break;
				default:
					MainActivity.jsEvent(AdCode.ShareImage, "false");
					break;
			}
			
			// The toast shows the chosen message followed by the numeric response type.
			Toast.makeText(this, getString(reId) + ", type=" + resp.getType(), Toast.LENGTH_SHORT).show();
		}
		
		// Runs for every response type, including types neither branch handles.
		finish();
	}
}
