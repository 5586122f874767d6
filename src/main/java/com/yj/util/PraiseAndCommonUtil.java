/*
 * Handles the login check and login screen, like and unlike requests, and opening the comment
 * screen. praise takes the wanted action from the icon's enabled state and picks a URL set by
 * model type. It posts through HttpCacheUtil; on success it updates the model and counter, and on
 * failure it restores the icon. Both screens are started with FLAG_ACTIVITY_NEW_TASK when the
 * context isn't an Activity.
 */
package com.yj.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.model.CommentPhotoModel;
import com.ixvavo.ui.common.CommonCommentActivity;
import com.ixvavo.ui.common.interfaces.CommonCommentUrlMatcher;
import com.ixvavo.ui.common.interfaces.impl.CommonCommentGroupUrlMatcher;
import com.ixvavo.ui.common.interfaces.impl.CommonCommentGuiderUrlMatcher;
import com.ixvavo.ui.guider.interfaces.PraiseCommentModel;
import com.ixvavo.ui.login.LoginActivity;
import com.loopj.android.http.RequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.sharedpreferences.SharedPreferenesManager;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录判断、赞、去评论
 */
public class PraiseAndCommonUtil {

	/** 已登录（保存的用户 u_id 非空） */
	public static boolean isRegister() {
		// Being logged in is judged only by a non-empty saved u_id.
		return StringUtil.isNotEmpty(SharedPreferenesManager.getCurrentLogin().getU_id());
	}

	/** 打开登录页 */
	public static void toLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a non-Activity context, such as the application context, needs
		// FLAG_ACTIVITY_NEW_TASK or the platform throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 赞或取消赞。调用方已把 likeIcon 的 enabled 状态翻转（enabled 表示未赞），所以翻转后
	 * 不可用即为要赞、可用即为取消赞。向导照片（CommentPhotoModel，rp 带 gupId）发到 guide_photo，
	 * 其余（动态照片，rp 带 fId）发到 feed。成功后更新 model 的 is_praised、赞数和 countTv；
	 * 失败时把图标翻回去并提示。
	 */
	public static void praise(final Context context, final ImageView likeIcon, RequestParams rp,
			final PraiseCommentModel model, final TextView countTv) {
		// Read once before sending, so every callback applies the same action.
		final boolean add = !likeIcon.isEnabled();
		CommonCommentUrlMatcher matcher = model instanceof CommentPhotoModel
				? CommonCommentGuiderUrlMatcher.getInstance()
				: CommonCommentGroupUrlMatcher.getInstance();
		String url = add ? matcher.addPraiseUrl() : matcher.removePraiseUrl();
		HttpCacheUtil.getDatafromUrl(url, rp, new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null && response.optInt("code", -1) == 0) {
					int count = 0;
					try {
						// A blank or non-numeric count is treated as 0.
						count = Integer.parseInt(model.getPraise_count().trim());
					} catch (Exception e) {
						count = 0;
					}
					// Example: "5" with add gives 6. "0" with remove gives -1, which is clamped to
					// 0.
					count = Math.max(add ? count + 1 : count - 1, 0);
					model.setIs_praised(add ? "1" : "0");
					model.setPraise_count(String.valueOf(count));
					if (countTv != null) {
						countTv.setText(String.valueOf(count));
					}
				} else {
					// A reply whose code isn't 0 also counts as failure, showing the server's
					// message when there is one.
					fail(response == null ? null : response.optString("message", null));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				fail(throwable == null ? null : throwable.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String responseBody) {
				fail(throwable == null ? null : throwable.getMessage());
			}

			private void fail(String message) {
				// Setting enabled to add restores the icon's state from before the caller flipped
				// it. Example: add true means the icon had been disabled, so it is enabled again.
				likeIcon.setEnabled(add);
				// The default text is shown when there is no message.
				ToastUtils.show(context, StringUtil.isEmpty(message) ? "网络不给力" : message);
			}
		});
	}

	/** 打开评论页；from 为 1 向导照片，2 动态 */
	public static void common(Context context, String id, int from) {
		Intent intent = new Intent(context, CommonCommentActivity.class);
		// The id always goes under "gupId", whatever from is; from travels separately under
		// EXTRA_FROM.
		intent.putExtra("gupId", id);
		intent.putExtra(CommonCommentActivity.EXTRA_FROM, from);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
