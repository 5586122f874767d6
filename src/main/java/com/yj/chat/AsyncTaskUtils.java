/*
 * Runs any AsyncTask on the shared thread pool instead of the serial default, passing the given
 * parameters through.
 */
package com.yj.chat;

import android.os.AsyncTask;

/**
 * 统一在线程池上执行 AsyncTask（API 11 起默认是串行执行）。
 */
public class AsyncTaskUtils {

	@SafeVarargs
	public static <P> void exe(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
