/*
 * Shows short toasts from any thread. Off the main thread, the toast is posted to the main looper.
 */
package com.yj.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	/** 短时提示；可在任意线程调用，context 为 null（如 Fragment 已脱离）时不提示 */
	public static void show(final Context context, final CharSequence text) {
		if (context == null || text == null) {
			return;
		}
		// On the main thread the toast is shown at once. Other threads post it, so the caller
		// never blocks and the toast appears later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
