// Stands in for the Umeng share panel, which is not rebuilt here: the SDK stand-in shares nothing,
// so share() only tells the user that sharing is unavailable.
package com.yj.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享（分享服务不可用）。Tigershare：1 分享成功，2 未分享。
 */
public class UMShareUtils {

	public static int Tigershare = 2;

	public static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public static void share(Activity activity, String title, String content, String targetUrl,
			String imageUrl, int defaultImgRes) {
		Tigershare = 2;
		ToastUtils.show(activity, "分享暂不可用");
	}

	public static void share(Fragment fragment, String title, String content, String targetUrl,
			String imageUrl, int defaultImgRes) {
		share(fragment.getActivity(), title, content, targetUrl, imageUrl, defaultImgRes);
	}
}
