/*
 * Sets up process-wide state when the app starts: a main-thread Handler, the static context and
 * instance, a two-thread pool, and a Home-key watcher. It also configures crash handling,
 * analytics and JPush, then starts the core service. The static execute and executeDelayed helpers
 * depend on onCreate having run, because the pool and the handler are created there.
 */
package com.yj.chat;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.ixvavo.jpush.JpushUtil;
import com.ixvavo.service.CoreServiceManager;
import com.yj.common.AppSingleton;
import com.yj.main.HomeWatcher;
import com.yj.sharedpreferences.NoticeSetSP;
import com.yj.widget.NetImageView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatApplication extends Application {
	public static String APP_VERSION = "";
	public static String OS_VERSION = android.os.Build.VERSION.RELEASE;
	private static ChatApplication mInstance = null;
	/**
	 * Created in onCreate on the main thread, so anything posted to it runs on the main looper.
	 */
	private static Handler sGlobalHandler;
	public static Context mContext ;
	public static String TAG = ChatApplication.class.getSimpleName();
	public boolean  m_bKeyRight=true;

	private static ThreadPoolExecutor executor;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Handler, context and instance are set before init and watchHome, and init also sets
		// GlobalData.sContext, which later services read.
		sGlobalHandler = new Handler();
		mContext =getApplicationContext();
		mInstance=this;
		
		init();
		watchHome();
		// 异常容错处理
		final CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
		MobclickAgent.setCatchUncaughtExceptions(false);
		MobclickAgent.setDebugMode(false);
		//jpush
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// Keeps at most one JPush notification on screen.
		JPushInterface.setLatestNotifactionNumber(mContext, 1);
			//启用免打扰
       if(NoticeSetSP.getBoolean("wurao", true)){
		JpushUtil.setAllowPushDayTime();
       }else{
    	   JpushUtil.setAllowPushAnyTime();
       }
       CoreServiceManager.getInstance().startCoreService();
       Picasso.with(mContext);
	}

	
	public static Handler getGlobalHandler() {
		return sGlobalHandler;
	}

	public static void execute(Runnable r) {
		executor.execute(r);
	}

	/**
	 * Clears NetImageView's memory caches and requests a collection when the system reports low
	 * memory.
	 */
	public void onLowMemory() {
		super.onLowMemory();
		NetImageView.clearMemoryCaches();
		System.gc();
	}

	/**
	 * Waits on the main-thread handler, then hands r to the pool, so r runs on a worker thread no
	 * sooner than delay ms.
	 */
	public static void executeDelayed(final Runnable r, long delay) {
		sGlobalHandler.postDelayed(new Runnable() {
			public void run() {
				executor.execute(r);
			}
		}, delay);
	}

	private void init() {
		GlobalData.sContext = this;
		// Core and maximum size are both 2 with an unbounded queue, so at most two tasks run at
		// once and extra tasks wait instead of being rejected.
		executor = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}
 
	private void watchHome(){
		HomeWatcher mHomeWatcher = new HomeWatcher(this); 
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {  
            @Override  
            public void onHomePressed() {  
            	// Pressing Home marks the app as background and stops the XMPP connection.
            	Log.e(TAG, "onHomePressed");
            	AppSingleton.isForeceground = false;	
            	CoreServiceManager.getInstance().stopXmpp();
            } 
            @Override  
            public void onHomeLongPressed() {  
            	Log.e(TAG, "onHomeLongPressed");
            }  
        });  
        mHomeWatcher.startWatch();  
	}

	// 当终止应用程序对象时调用，不保证一定被调用
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static ChatApplication getInstance() {
		return mInstance;
	}
}
