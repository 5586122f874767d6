// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth, old libammsdk layout).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** The WeChat sign-in (OAuth) request and its reply. */
public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		/** The authorization code, on success. */
		public String code;
	}
}
