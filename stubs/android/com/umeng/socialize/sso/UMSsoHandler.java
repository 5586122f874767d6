// Stand-in for the Umeng social SDK (com.umeng.socialize.sso.UMSsoHandler). No sign-in service here.
package com.umeng.socialize.sso;

import android.content.Intent;

/** A third-party single sign-on handler; this stand-in never signs in. */
public abstract class UMSsoHandler {

	/** Hands on an activity result of the sign-in screen; nothing to do here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
