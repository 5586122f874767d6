// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory, old libammsdk layout).
// There is no WeChat app here: requests are not sent and no reply ever comes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Makes the {@link IWXAPI}; this one has no WeChat to talk to. */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false; // WeChat is not installed
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false; // not a WeChat intent; no reply is delivered
			}
		};
	}
}
