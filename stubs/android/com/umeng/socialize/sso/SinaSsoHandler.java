// Stand-in for the Umeng social SDK (com.umeng.socialize.sso.SinaSsoHandler). No Weibo sign-in here.
package com.umeng.socialize.sso;

/** Sina Weibo sign-on handler; does nothing. */
public class SinaSsoHandler extends UMSsoHandler {
}
