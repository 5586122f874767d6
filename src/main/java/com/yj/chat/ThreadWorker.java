/*
 * Handles messages on its own named background thread. The constructor starts a HandlerThread and
 * binds a Handler to its Looper. Each Message sent through that Handler is passed to each
 * registered listener in turn, and every listener receives every message whatever its what.
 */
package com.yj.chat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 带消息队列的工作线程：投递到它的 Message 在该线程上交给已注册的监听器处理。
 */
public class ThreadWorker {

	public interface HandlerMessageListener {
		void handleMessage(Message msg);
	}

	private final HandlerThread mThread;
	private final Handler mHandler;
	/**
	 * A copy-on-write list lets a listener be added while a message is being dispatched without
	 * disturbing that loop; addIfAbsent keeps one entry per listener.
	 */
	private final CopyOnWriteArrayList<HandlerMessageListener> mListeners = new CopyOnWriteArrayList<HandlerMessageListener>();

	public ThreadWorker(String name) {
		mThread = new HandlerThread(name);
		// The thread has to be started before getLooper, which waits until the looper is ready.
		mThread.start();
		mHandler = new Handler(mThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				for (HandlerMessageListener l : mListeners) {
					l.handleMessage(msg);
				}
			}
		};
	}

	public void addMessageListener(HandlerMessageListener listener) {
		if (listener != null) {
			mListeners.addIfAbsent(listener);
		}
	}

	/** 返回的 Message 以本线程的 Handler 为 target，可直接 sendToTarget() */
	public Message obtainMessage() {
		return mHandler.obtainMessage();
	}

	/**
	 * Drops all messages with this what that are still waiting in the queue; a message already
	 * being handled is not affected.
	 */
	public void removeMessage(int what) {
		mHandler.removeMessages(what);
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		return mHandler.sendMessageDelayed(msg, delayMillis);
	}
}
