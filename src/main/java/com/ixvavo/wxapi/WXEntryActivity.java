/*
 * Receives WeChat SDK callbacks. When LoginActivity.logincode is 1, the response is treated as a
 * login auth reply, and a successful code is stored in the static field. Otherwise it is a share
 * reply whose outcome goes to UMShareUtils.Tigershare: 1 on success, 2 for every other result.
 * After any response, logincode is reset to 0 and the activity finishes.
 */
package com.ixvavo.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixvavo.ui.login.LoginActivity;
import com.yj.util.UMShareUtils;

/**
 * 微信分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Static so other screens can read it after this activity finishes; it holds the latest
	 * successful auth code.
	 */
	public static String code;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Hands the launching intent to the SDK, which then calls onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (LoginActivity.logincode == 1) {
			// Assumes the response is a SendAuth.Resp whenever logincode is 1; a null code or a
			// nonzero errCode shows a cancellation toast instead.
			if (((SendAuth.Resp) resp).code != null && resp.errCode == 0) {
				code = ((SendAuth.Resp) resp).code;
			} else {
				String result = "授权取消";
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			}
		} else {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				String result = "分享成功";
				UMShareUtils.Tigershare = 1;
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "分享被取消";
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				UMShareUtils.Tigershare = 2;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				UMShareUtils.Tigershare = 2;
				break;
			default:
				UMShareUtils.Tigershare = 2;
				break;
			}
		}
		// Reset after every response, so the next callback counts as a share unless login sets it
		// to 1 again.
		LoginActivity.logincode = 0;
		finish();
	}
}
