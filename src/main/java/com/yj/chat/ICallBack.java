package com.yj.chat;

/**
 * 异步操作完成后的回调；CwChatWorker 在主线程调用它。
 */
public interface ICallBack {
	/**
	 * The meaning of the boolean result is left to implementations; CwChatWorker ignores it.
	 */
	boolean onPostExecute(Object obj);
}
