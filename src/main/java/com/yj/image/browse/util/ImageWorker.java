/*
 * Loads images into ImageViews off the main thread. load turns the data into a source string,
 * serves memory-cache hits at once, and otherwise records the latest key for the view, shows the
 * placeholder and queues processBitmap on a shared three-thread pool. Results go back through a
 * main-thread handler and are shown only if the view still wants that key. setPauseWork and
 * setExitTasksEarly let screens hold or skip queued work. Subclasses supply processBitmap and may
 * widen the cache key.
 */
package com.yj.image.browse.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.yj.image.browse.provider.KeyValueModel;
import com.yj.model.FileModel;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 在后台线程取图（processBitmap），取到后放进内存缓存并显示到 ImageView。
 * 同一个 ImageView 只显示最后一次请求的图片（列表里复用的控件不会错位）。
 */
public abstract class ImageWorker {

	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 200;

	/**
	 * Three daemon threads at below-normal priority, shared by every worker. Disk trimming from
	 * flushCache queues on the same pool behind image loads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "image-worker");
					t.setDaemon(true);
					t.setPriority(Thread.NORM_PRIORITY - 1);
					return t;
				}
			});
	/**
	 * Posts results back to the main thread, where mRequests is kept.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private final Resources mResources;
	private final ImageCache mImageCache;
	private Drawable mLoadingDrawable;
	private boolean mFadeInBitmap = true;
	/**
	 * Volatile because worker threads read it and the main thread writes it.
	 */
	private volatile boolean mExitTasksEarly = false;
	/**
	 * Guarded by mPauseWorkLock.
	 */
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	private ImageWorkerAdapter mImageWorkerAdapter;
	/** 每个 ImageView 最近一次请求的缓存 key（只在主线程读写） */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	ImageWorker(Context context, ImageCache imageCache) {
		mResources = context.getResources();
		mImageCache = imageCache;
	}

	/**
	 * 加载一张图：data 为网络地址或本地路径（也可以是 KeyValueModel、FileModel，
	 * 或设置了 ImageWorkerAdapter 时的下标 Integer）。加载期间显示 setLoadingImage 的图。
	 */
	public void loadImage(Object data, ImageView imageView) {
		load(data, imageView, mLoadingDrawable);
	}

	/**
	 * 加载一张图，加载期间显示 loadingRes
	 */
	public void loadImage(String url, ImageView imageView, int loadingRes) {
		// A resource id of 0 means no placeholder, so the view is cleared while loading.
		load(url, imageView, loadingRes == 0 ? null : mResources.getDrawable(loadingRes));
	}

	public void setLoadingImage(int resId) {
		mLoadingDrawable = mResources.getDrawable(resId);
	}

	/**
	 * 按下标取数据的适配器（loadImage 传入 Integer 时使用）
	 */
	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	/**
	 * 图片显示时是否淡入
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * true：未开始的任务直接放弃（界面不可见时）
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		// Also releases paused tasks, so waiting threads wake and see the exit flag.
		mExitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/**
	 * true：后台任务暂停（列表快速滑动时），false 继续
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				// notifyAll wakes every thread blocked in waitWhilePaused.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * 整理磁盘缓存（超出上限的旧文件删掉），在后台执行
	 */
	public void flushCache() {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				mImageCache.trimDiskCache();
			}
		});
	}

	/**
	 * 不再使用：尚未送达的图片不再显示，并整理磁盘缓存
	 */
	public void closeCache() {
		// After clearing, results already on their way fail the key check and are dropped.
		mRequests.clear();
		flushCache();
	}

	ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * 缓存 key，默认就是地址本身
	 */
	protected String getCacheKey(String source) {
		// ImageFetcher appends the target size to this key.
		return source;
	}

	/**
	 * 在后台线程取得图片；取不到返回 null
	 */
	protected abstract Bitmap processBitmap(String source);

	private void load(Object data, ImageView imageView, final Drawable placeholder) {
		if (imageView == null) {
			return;
		}
		final String source = resolve(data);
		// For an empty source it forgets any pending key, so a late earlier result is dropped, and
		// it shows the placeholder.
		if (source == null || source.trim().length() == 0) {
			mRequests.remove(imageView);
			imageView.setImageDrawable(placeholder);
			return;
		}
		final String key = getCacheKey(source);
		Bitmap cached = mImageCache.getBitmapFromMemCache(key);
		// A memory hit is shown at once, and the pending key is removed so an older load for this
		// view is discarded.
		if (cached != null) {
			mRequests.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		// Skips re-queueing when the adapter rebinds a view to the image it is already loading.
		if (key.equals(mRequests.get(imageView))) {
			// 这张图已经在为这个控件加载
			return;
		}
		// The latest key per view is what filters stale results. Example: a cell is recycled from
		// A to B, so the entry becomes B. When A finishes, A does not equal B and A is not shown.
		mRequests.put(imageView, key);
		imageView.setImageDrawable(placeholder);
		// A weak reference, so a queued task does not keep the view or its activity alive.
		final WeakReference<ImageView> ref = new WeakReference<ImageView>(imageView);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				waitWhilePaused();
				// When exiting early, the task skips the work but still posts a null result, which
				// clears the view's pending entry.
				if (!mExitTasksEarly) {
					try {
						bitmap = processBitmap(source);
					} catch (OutOfMemoryError e) {
						Log.e(TAG, "out of memory: " + source);
						ImageCache.clearMemoryCaches();
					} catch (RuntimeException e) {
						Log.e(TAG, "failed: " + source, e);
					}
					// Cached even if the view is gone, so a later request hits memory.
					if (bitmap != null) {
						mImageCache.addBitmapToMemCache(key, bitmap);
					}
				}
				final Bitmap result = bitmap;
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						ImageView iv = ref.get();
						// The check runs on the main thread, so it sees the view's latest request.
						if (iv == null || !key.equals(mRequests.get(iv))) {
							return;
						}
						mRequests.remove(iv);
						// A null result leaves the placeholder showing.
						if (result != null) {
							showBitmap(iv, result);
						}
					}
				});
			}
		});
	}

	private String resolve(Object data) {
		// An Integer counts as an index only when an adapter is set. Otherwise it falls through to
		// toString and is used as text.
		if (data instanceof Integer && mImageWorkerAdapter != null) {
			int index = (Integer) data;
			// An out-of-range index resolves to null, so the view shows the placeholder.
			if (index < 0 || index >= mImageWorkerAdapter.getSize()) {
				return null;
			}
			data = mImageWorkerAdapter.getItem(index);
		}
		if (data == null) {
			return null;
		}
		if (data instanceof KeyValueModel) {
			return ((KeyValueModel) data).getValue();
		}
		if (data instanceof FileModel) {
			return ((FileModel) data).getfile_path();
		}
		// Other objects, a String path included, are used through toString.
		return data.toString();
	}

	private void waitWhilePaused() {
		synchronized (mPauseWorkLock) {
			// The loop also survives spurious wakeups. The exit flag ends the wait as well.
			while (mPauseWork && !mExitTasksEarly) {
				try {
					mPauseWorkLock.wait();
				} catch (InterruptedException e) {
					// An interrupt stops the wait, and the task goes on to run.
					return;
				}
			}
		}
	}

	private void showBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// Fades from transparent to the bitmap over FADE_IN_TIME, 200 ms.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 按下标提供图片数据
	 */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
