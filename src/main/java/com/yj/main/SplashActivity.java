/*
 * Runs the launch screen. It checks that writable external storage is mounted with at least 10 MB
 * free and shows a popup with ignore and exit buttons if either check fails; otherwise it
 * continues at once. Continuing schedules a C_OK message for 3 seconds later. For registered users
 * it also makes sure an access id is stored, fetching the user record when it is not. MyHandler
 * waits for hasAccID, retrying once a second up to five times. It then opens either the guide
 * screen (first run or a new version) or the main screen.
 */
package com.yj.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.UserModel;
import com.ixvavo.reference.ReCountriesDB;
import com.yj.chat.AsyncTaskUtils;
import com.yj.chat.GlobalData;
import com.yj.common.BaseRequestParams;
import com.yj.common.YJDataFetch;
import com.yj.handler.FirstCacheHandler;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总欢迎界面-------------------开始界面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Used only as the `what` code of the delayed proceed message that MyHandler checks.
	 */
	private static final int C_OK = 2000;
	RelativeLayout splash_root;// 总界面
	LayoutInflater inflater;
	PopupWindow pop;// 提示窗口
	MyHandler myhandler;
	/**
	 * Written by checkAccId and its network callback and read by MyHandler; the handler only moves
	 * past the splash for a registered user once this is true.
	 */
	boolean hasAccID = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		splash_root = (RelativeLayout) findViewById(R.id.splash_root);
		myhandler = new MyHandler();
		// A null path (storage not mounted or not writable) and a low free-space figure both end
		// in the popup, and goOn runs only if the user taps ignore.
		String sdPath = getExternalStoragePath();
		if (StringUtil.isEmpty(sdPath)) {
			pop("\u6ca1\u6709\u68c0\u6d4b\u5230\u4f60\u7684SD\u5361\uff0c\u5efa\u8bae\u4f60\u9000\u51fa\u5e76\u68c0\u67e5\u4f60\u7684SD\u5361\u662f\u5426\u5de5\u4f5c\u6b63\u5e38");
		} else {
			// `mb` is whole megabytes, truncated by getAvailableStore, so 10.9 MB free counts as
			// 10 and passes.
			Long mb = SplashActivity.getAvailableStore(sdPath);
			if (mb < 10) {
				pop("\u4f60\u7684sd\u5361\u5269\u4f59\u7a7a\u95f4\u5c0f\u4e8e10MB \uff0c\u5efa\u8bae\u4f60\u9000\u51fa\u5e76\u6e05\u7406SD\u7a7a\u95f4");

			} else {
				goOn();
			}
		}
	}

	/**
	 * 3 秒后打开下一个界面；已注册（登陆）的用户先检查 accessid
	 */
	private void goOn() {
		// The timer starts before the access id check, so the network request and the 3-second
		// wait run in parallel.
		myhandler.sendEmptyMessageDelayed(C_OK, 3000);
		if (PraiseAndCommonUtil.isRegister()) {
			//如果已经注册（登陆）
			checkAccId();
		}
	}

	/**
	 * Reads the stored access id first and goes to the network only when it is missing. A non-zero
	 * `code` in the reply changes nothing, so MyHandler keeps retrying until it gives up.
	 */
	private void checkAccId() {
		hasAccID = StringUtil.isNotEmpty(SharedPreferenesManager
				.getVlaueByKey("accessid"));
		if (!hasAccID) {
			RequestParams p = BaseRequestParams.getRequestParams();
			p.put("uid", SharedPreferenesManager.getCurrentLogin().getU_id());
			HttpCacheUtil.getDatafromUrl(
					"http://api.travelapp.example/api/user/view", p,
					new FirstCacheHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								int code = response.getInt("code");
								if (code == 0) {
									JSONObject data = response
											.getJSONObject("data");
									Gson gson = new Gson();
									UserModel user = gson.fromJson(
											data.toString(), UserModel.class);
									// The parsed record replaces the saved login, so the password
									// already stored locally is copied onto it before saving.
									user.setU_password(SharedPreferenesManager.getCurrentLogin().getU_password());
									SharedPreferenesManager.saveLogin(user);
									if (StringUtil.isNotEmpty(user
											.getU_access_id())) {
										hasAccID = true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							ToastUtils.show(SplashActivity.this, "\u7f51\u7edc\u73af\u5883\u8f83\u5dee,\u8bf7\u5728\u7f51\u7edc\u73af\u5883\u8f83\u597d\u65f6\u521d\u59cb\u5316\u672c\u5e94\u7528");
							// A network failure closes the splash at once instead of waiting for
							// MyHandler's retries to run out.
							finish();
						}
					});
		}

	}

	/**
	 * 窗口显示
	 */
	private void pop(String msg) {
		// Inflating against splash_root with attachToRoot false lets the popup layout resolve its
		// layout params without being added to the screen.
		inflater = LayoutInflater.from(this);
		View popView = inflater.inflate(R.layout.common_update, splash_root,
				false);
		TextView common_update_text = (TextView) popView
				.findViewById(R.id.common_update_text);
		Button common_button_above = (Button) popView
				.findViewById(R.id.common_button_above);
		Button common_button_update = (Button) popView
				.findViewById(R.id.common_button_update);
		common_update_text.setText(msg);
		common_button_above.setText("\u5ffd\u7565");
		common_button_update.setText("\u9000\u51fa");
		common_button_above.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignore dismisses the popup and continues as if the storage check had passed,
				// which starts the 3-second timer from this moment.
				pop.dismiss();
				goOn();
			}
		});
		common_button_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable so the popup's buttons get input; outside touches do not close it, so the user
		// must pick ignore or exit.
		pop.setFocusable(true);
		pop.setOutsideTouchable(false);
		// 在 onCreate 中调用时窗口还没有 token：等界面附着到窗口后再显示
		splash_root.post(new Runnable() {

			@Override
			public void run() {
				pop.showAtLocation(splash_root, Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * 浏览专辑
	 */
	private void browseAlbum() {
		// Starts a background album fetch and discards the result. It runs on every onResume, not
		// only the first.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				YJDataFetch.getInstance().browseAlbum();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		};
		AsyncTaskUtils.exe(task, new Void[0]);
	}

	@Override
	public void onResume() {
		super.onResume();
		browseAlbum();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 退出后不再打开下一个界面
		myhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	class MyHandler extends Handler {
		/**
		 * Retry counter, starting at 0. The first check comes at 3 s and retries follow at 4, 5,
		 * 6, 7 and 8 s; at the 8 s check `i` is 5, so the user is told and the screen closes.
		 */
		int i = 0;

		/**
		 * Binds to the looper of the creating thread; onCreate creates it on the main thread.
		 */
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case C_OK:
				// Unregistered users skip the access id wait entirely.
				if (hasAccID || !PraiseAndCommonUtil.isRegister()) {
					String oldVersion = SharedPreferenesManager
							.getVlaueByKey("isfirstopen");
					// A first launch (empty stored version) or a version change copies the
					// countries data and shows the guide; any other launch goes straight to
					// MainActivity.
					if ("".equals(oldVersion)
							|| (oldVersion.equals(GlobalData.APP_VERSION) == false)) {
						ReCountriesDB re = new ReCountriesDB(SplashActivity.this);
						re.copy();
						finish();
						startActivity(new Intent(SplashActivity.this,GuideManagerActivity.class));
					} else {
						finish();
						Intent intent = new Intent(SplashActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
				} else {
					// 最多等待5次获取accessid
					if (i >= 5) {
						ToastUtils.show(SplashActivity.this, "\u7f51\u7edc\u73af\u5883\u8f83\u5dee,\u8bf7\u5728\u7f51\u7edc\u73af\u5883\u8f83\u597d\u65f6\u521d\u59cb\u5316\u672c\u5e94\u7528");
						finish();
					} else {
						i++;
						sendEmptyMessageDelayed(C_OK, 1000);
					}

				}
				break;
			default:

			}
		}
	}

	/**
	 * 获得sd卡路劲
	 */
	public static String getExternalStoragePath() {
		// Returns a path only when the state is mounted and the root directory is writable;
		// otherwise null.
		boolean sdCardExist = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist
				&& Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getPath(); // sd卡根目录
		}
		return null;
	}

	/**
	 * 获得可用空间（MB）
	 */
	public static long getAvailableStore(String filePath) {
		StatFs statFs = new android.os.StatFs(filePath);
		long blocSize = statFs.getBlockSize(); // 获取块大小

		long availaBlock = statFs.getAvailableBlocks();

		// Available bytes converted to whole MB by integer division; for example, 5000 blocks of
		// 4096 bytes is 20,480,000 bytes, then 20,000 KB, then 19 MB.
		return availaBlock * blocSize / 1024 / 1024;
	}
}
