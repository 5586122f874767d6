// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp, old libammsdk layout).
package com.tencent.mm.sdk.modelbase;

/** A reply from WeChat. */
public abstract class BaseResp {

	/** Result codes of {@link #errCode}. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
