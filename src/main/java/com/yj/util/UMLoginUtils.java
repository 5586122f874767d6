// Stands in for the Umeng / WeChat third-party sign-in, which is not rebuilt here: the SDK stand-ins
// give no sign-in, so each entry only tells the user that the service is unavailable.
package com.yj.util;

import android.app.Activity;

import com.ixvavo.wxapi.WXEntryActivity;

/**
 * QQ、微博、微信登录（第三方登录服务不可用）
 */
public class UMLoginUtils {

	private static final String UNAVAILABLE = "第三方登录暂不可用";

	public static void qqLogin(Activity activity) {
		ToastUtils.show(activity, UNAVAILABLE);
	}

	public static void weiboLogin(Activity activity) {
		ToastUtils.show(activity, UNAVAILABLE);
	}

	/** 用微信授权码登录；没有授权码时什么也不做 */
	public static void wxgetshouquan(Activity activity) {
		if (WXEntryActivity.code == null) {
			return;
		}
		ToastUtils.show(activity, UNAVAILABLE);
	}
}
