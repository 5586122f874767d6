// Stands in for sharing to WeChat, which is not rebuilt here: nothing is sent, the user is told
// that sharing is unavailable.
package com.yj.util;

import android.app.Activity;

/**
 * 分享到微信（分享服务不可用）
 */
public class UMshareWXUtils {
	public static void share(Activity activity, String title, String content, String url,
			String imgUrl, int res) {
		UMShareUtils.Tigershare = 2;
		ToastUtils.show(activity, "分享暂不可用");
	}
}
