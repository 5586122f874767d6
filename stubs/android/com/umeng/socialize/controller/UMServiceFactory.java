// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMServiceFactory).
package com.umeng.socialize.controller;

/** Hands out the social controller for a descriptor. */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
