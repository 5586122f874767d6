/*
 * Caches a guide's registration profile in the private "registerInfo" preferences file.
 * putRegistInfo fetches the current login's guide record; a code 0 reply is parsed into a
 * GuideModel, and a code 2 reply is built from the stored login instead. Either result goes to
 * writeFromGuideModel. That method writes the text fields and normalizes the birthday, derives the
 * date parts, age and constellation, and then loads the avatar, reporting to the given ImgHandler.
 * Request and parse failures send -1 to that handler.
 */
package com.yj.sharedpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.ixvavo.model.GuideModel;
import com.ixvavo.model.UserModel;
import com.ixvavo.ui.guider.GuiderBeGuiderActivity;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.util.AsyncImageLoaderHandler;
import com.yj.util.DateTimeUtil;
import com.yj.util.DateUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Locale;

public class Register2SPUtil {
	// 城市名称
	public static final String CITY_NAME = "city_name";
	// 国家名称
	public static final String COUNTRY_NAME = "country_name";
	// 服务地区（省/国家、城市）的代码
	public static final String AR_PCODE = "ar_pcode";
	/**
	 * Service area second-level code, stored beside AR_PCODE.
	 */
	public static final String AR_SCODE = "ar_scode";
	// 电话号
	public static final String PHONE_KEY = "phone_key";
	// 本地号码
	public static final String LOCAL_NUM = "local_num";
	// 生日
	public static final String GUBIRTHDAY_KEY = "gubirthday_key";
	// 星座
	public static final String GUCONSTELLATION_KEY = "guconstellation_key";
	// 性别
	public static final String SEX_KEY = "sex_key";
	// 个人简介描述
	public static final String GUINTRODESC_KEY = "guintrodesc";
	// 个人简介
	public static final String GUINTRODUCE_KEY = "guintroduce";
	// 服务介绍
	public static final String GU_SERVICE_INFO = "gu_service_info";
	// 图片
	public static final String IMAGE_PATH_KEY = "image_path_key";
	// 图片
	public static final String IMAGE_PATH_KEY_QN = "image_path_key_qn";

	public static final String U_ID = "u_id";

	// 年份
	public static final String YEAR_KEY = "year_key";
	// 月份
	public static final String MONTH_KEY = "month_key";
	// 日份
	public static final String DAY_KEY = "day_key";
	// 年龄
	public static final String AGE_KEY = "age_key";

	public static void writeRegisterinfo(Context context, String key,
			String value) {
		SharedPreferences preferences = context.getSharedPreferences(
				"registerInfo", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void writeInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(
				"registerInfo", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static String readRegisterInfo(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				"registerInfo", context.MODE_PRIVATE);
		String value = preferences.getString(key, "");
		return value;
	}

	/**
	 * A missing key reads as 0, the same as a stored 0.
	 */
	public static int readInt(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				"registerInfo", context.MODE_PRIVATE);
		int value = preferences.getInt(key, 0);
		return value;
	}

	/**
	 * Removes every key in "registerInfo", including the age and birthday parts written by
	 * initAgeInfo.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"registerInfo", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	@SuppressLint("DefaultLocale")
	public static void writeFromGuideModel(final Context context,
			GuideModel gm, GuiderBeGuiderActivity.ImgHandler imageHandaler) {
		String imageUrl;
		SharedPreferences preferences = context.getSharedPreferences(
				"registerInfo", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(COUNTRY_NAME, gm.getAr_pname());
		editor.putString(CITY_NAME, gm.getAr_sname());
		editor.putString(AR_PCODE, gm.getAr_pcode());
		editor.putString(AR_SCODE, gm.getAr_scode());
		editor.putString(PHONE_KEY, gm.getGu_mobile());
		editor.putString(LOCAL_NUM, gm.getAr_cc_code());
		editor.putString(GUINTRODESC_KEY, gm.getGu_intro_desc());
		editor.putString(GUINTRODUCE_KEY, gm.getGu_introduce());
		editor.putString(GU_SERVICE_INFO, gm.getGu_service_info());
		// 生日为秒，补成毫秒；晚于当前时间则使用默认生日
		if (gm.getGu_birthday() == null) {
			gm.setGu_birthday("");
		}
		// The birthday is in seconds, and appending "000" turns it into milliseconds; for example,
		// "1000000000" becomes 1000000000000 ms. A value later than now is replaced with a fixed
		// fallback before anything is saved.
		Long bir = Long.parseLong(gm.getGu_birthday() + "000");
		if (bir > System.currentTimeMillis()) {
			gm.setGu_birthday("631123200");
		}
		editor.putString(GUBIRTHDAY_KEY, gm.getGu_birthday());
		editor.putString(LOCAL_NUM, gm.getAr_cc_code());

		long datelong = Long.parseLong(gm.getGu_birthday() + "000");

		// initAgeInfo writes into the same editor, so the derived fields are saved by the single
		// commit below together with the text fields.
		initAgeInfo(editor, datelong, context);
		editor.putString(SEX_KEY, gm.getGu_sex());
		editor.commit();
		if (StringUtil.isEmpty(gm.getGu_avatar_path_qn())) {
			if (StringUtil.isEmpty(gm.getGu_avatar_path())) {
				// With no avatar path at all, the handler gets 20001 and no image is loaded; the
				// text fields were already committed above.
				imageHandaler.sendEmptyMessage(20001);
				return;
			} else {
				imageUrl = String.format(
						Locale.US, "http://api.travelapp.example/image/view/avatar/%s/%d",
						gm.getGu_avatar_path(),
						WindowUtil.getPhoneWidth(context));
			}

		} else {
			// The Qiniu path takes priority and is requested as a 44 dp square; the other path is
			// sized to the phone width.
			imageUrl = QiniuUtil.getImageUrl(gm.getGu_avatar_path_qn(),
					UnitCaseChangeUtil.dip2px(context, 44),
					UnitCaseChangeUtil.dip2px(context, 44));
		}
		editor.commit();
		(new AsyncImageLoaderHandler() {
		}).asyncLoadImage(imageUrl, imageHandaler);
	}

	/**
	 * Adds year, month, day, age and constellation to the caller's editor without committing. All
	 * values come from `datelong` in milliseconds.
	 */
	private static void initAgeInfo(SharedPreferences.Editor editor, long datelong,
			Context context) {
		int year = DateUtils.getIntYear(datelong);
		int month = DateUtils.getIntMonth(datelong);
		int day = DateUtils.getIntDay(datelong);
		int age = DateUtils.getAge(year, month, day);
		String star = DateTimeUtil.initStar(month, day);
		editor.putInt(YEAR_KEY, year);
		editor.putInt(MONTH_KEY, month);
		editor.putInt(DAY_KEY, day);
		editor.putInt(AGE_KEY, age);
		editor.putString(GUCONSTELLATION_KEY, star);
	}

	public static void putRegistInfo(final Context context,
			final GuiderBeGuiderActivity.ImgHandler imgHandler) {
		String url = "http://api.travelapp.example/api/guide/view20";

		String myId = SharedPreferenesManager.getCurrentLogin().getU_id();
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId", myId);
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						Gson gson = new Gson();
						GuideModel gm = gson.fromJson(data.toString(),
								GuideModel.class);
						Register2SPUtil.writeFromGuideModel(context, gm,
								imgHandler);
					}
					// Code 2 builds the model from the stored login. The Qiniu avatar is always
					// copied, and the older avatar path is copied only when that is empty, which
					// matches the order of writeFromGuideModel's checks. Any other code sends
					// nothing to the handler.
					if (code == 2) {
						GuideModel gm = new GuideModel();
						UserModel user = SharedPreferenesManager
								.getCurrentLogin();
						gm.setGu_birthday(user.getU_birthday());
						gm.setU_id(user.getU_id());
						gm.setU_name(user.getU_name());
						gm.setGu_age(user.getU_age());
						gm.setGu_sex(user.getU_gender());
						gm.setGu_avatar_path_qn(user.getU_avatar_path_qn());
						if (StringUtil.isEmpty(user.getU_avatar_path_qn())) {
							gm.setGu_avatar_path(user.getU_avatar_path());
						} else {
							gm.setGu_avatar_path_qn(user.getU_avatar_path_qn());
						}
						gm.setGu_mobile(user.getU_mobile());
						gm.setGu_birthday(user.getU_birthday());
						Log.i("ubir", String.valueOf(user.getU_birthday()));
						Register2SPUtil.writeFromGuideModel(context, gm,
								imgHandler);
					}
				} catch (JSONException e) {

					e.printStackTrace();
					// A malformed reply is reported to the handler the same way as a network
					// failure.
					imgHandler.sendEmptyMessage(-1);
				}
			}

			// The three overloads cover the response shapes the HTTP library can report. Each one
			// shows the exception message and signals -1.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtils.show(context, throwable.getMessage());
				imgHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.show(context, throwable.getMessage());
				imgHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.show(context, throwable.getMessage());
				imgHandler.sendEmptyMessage(-1);
			}
		});
	}

}
