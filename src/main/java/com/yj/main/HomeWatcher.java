/*
 * Turns system close-dialog broadcasts into Home-key callbacks. The constructor builds one
 * receiver and one filter, startWatch registers them with the given context, and each broadcast's
 * "reason" extra decides which listener method runs. The listener is read at delivery time, so it
 * can be set before or after watching starts; while it is null, events are dropped.
 */
package com.yj.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 监听 Home 键：系统关闭对话框的广播（ACTION_CLOSE_SYSTEM_DIALOGS）里
 * reason 为 "homekey" 是按了 Home，"recentapps" 是长按 Home（最近任务）
 */
public class HomeWatcher {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private final Context mContext;
	private final IntentFilter mFilter;
	private final BroadcastReceiver mReceiver;
	private OnHomePressedListener mListener;
	private boolean mWatching;

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
					return;
				}
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// A broadcast with no reason, or with a reason other than the two known values,
				// produces no callback.
				if (reason == null || mListener == null) {
					return;
				}
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					mListener.onHomePressed();
				} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
					mListener.onHomeLongPressed();
				}
			}
		};
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	/**
	 * 开始监听（重复调用只注册一次）
	 */
	public void startWatch() {
		// mWatching keeps the same receiver object from being registered twice.
		if (mWatching) {
			return;
		}
		// The three-argument registerReceiver with an export flag exists from API 33; older
		// releases use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, mFilter);
		}
		mWatching = true;
	}

	/**
	 * Home 键回调
	 */
	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}
}
