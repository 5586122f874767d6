// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService). No share or
// sign-in service here.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

/** The share / sign-in controller; only its configuration is reachable. */
public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();

	public SocializeConfig getConfig() {
		return mConfig;
	}
}
