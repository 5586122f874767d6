// Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SocializeConfig).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/** Sign-on settings of a UMSocialService. */
public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
	}

	/** No sign-in screen is ever started here, so no handler answers a request code. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
