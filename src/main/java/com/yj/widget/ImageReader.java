/*
 * Shows a list of image URLs one per page, each page an ImageView loaded by Picasso when the pager
 * creates it. Load results are recorded by URL in loadedUrls. showPage runs on page selection,
 * after setImageUrls and after removePhoto; it reports the page number and then complete or
 * loading from that set. onLoaded reports a finished load only when its URL is the current page's,
 * so loads of neighbouring pages stay silent until they are shown.
 */
package com.yj.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavo.ui.guider.interfaces.LoadComplete;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yj.widget.interfaces.OnPageChangeLister;

import org.afinal.simplecache.ACache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 全屏看图：左右翻页浏览一组图片地址。
 * 翻页后通过 OnPageChangeLister 报告页码；当前页图片的加载状态通过 LoadComplete 报告
 * （加载中 isLoading、加载完 toComplete、失败 toDefeat，没有图片了 noPhotos）。
 */
public class ImageReader extends ViewPager {

	private final List<String> imageUrls = new ArrayList<String>();
	/** 已加载成功的图片地址 */
	private final Set<String> loadedUrls = new HashSet<String>();
	private final ReaderAdapter adapter = new ReaderAdapter();
	/** 界面的数据缓存；图片本身由 Picasso 缓存 */
	private ACache mCache;
	private OnPageChangeLister pageChangeLister;
	private LoadComplete loadComplete;

	public ImageReader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public void setmCache(ACache mCache) {
		this.mCache = mCache;
	}

	/**
	 * 设置要浏览的图片并从第一页开始；页码和加载状态在本次调用之后报告，
	 * 所以紧接着设置的监听也能收到
	 */
	public void setImageUrls(ArrayList<String> urls) {
		imageUrls.clear();
		loadedUrls.clear();
		if (urls != null) {
			imageUrls.addAll(urls);
		}
		// Setting the adapter again, even the same one, drops the old pages and starts over at the
		// first page.
		setAdapter(adapter);
		post(new Runnable() {
			@Override
			public void run() {
				// An empty list skips showPage and reports noPhotos.
				if (imageUrls.isEmpty()) {
					if (loadComplete != null) {
						loadComplete.noPhotos();
					}
				} else {
					showPage(getCurrentItem());
				}
			}
		});
	}

	/**
	 * 直接翻到第 index 张
	 */
	public void setNeedScrollIndex(int index) {
		// Out-of-range indexes are ignored.
		if (index >= 0 && index < imageUrls.size()) {
			setCurrentItem(index, false);
		}
	}

	public void setPageChangeLister(OnPageChangeLister pageChangeLister) {
		this.pageChangeLister = pageChangeLister;
	}

	public void setLoadComplete(LoadComplete loadComplete) {
		this.loadComplete = loadComplete;
	}

	/**
	 * 去掉第 index 张；去掉后没有图片时报告 noPhotos，否则报告现在显示的页
	 */
	public void removePhoto(int index) {
		if (index < 0 || index >= imageUrls.size()) {
			return;
		}
		imageUrls.remove(index);
		// getItemPosition returns POSITION_NONE, so every page is recreated and its image
		// requested again.
		adapter.notifyDataSetChanged();
		if (imageUrls.isEmpty()) {
			if (loadComplete != null) {
				loadComplete.noPhotos();
			}
			return;
		}
		// Clamps when the last page was removed. Example: three images, on index 2, remove 2: size
		// 2, so current becomes 1.
		int current = Math.min(getCurrentItem(), imageUrls.size() - 1);
		if (current != getCurrentItem()) {
			setCurrentItem(current, false);
		}
		// Reported directly because the page may not change, in which case no onPageSelected
		// fires.
		showPage(current);
	}

	/**
	 * 报告页码，并按这一页图片是否已加载报告加载状态
	 */
	private void showPage(int position) {
		if (position < 0 || position >= imageUrls.size()) {
			return;
		}
		if (pageChangeLister != null) {
			pageChangeLister.onPageChange(position);
		}
		if (loadComplete != null) {
			// Keyed by URL, so a page whose image loaded before reports complete at once; failures
			// are not recorded and report loading again.
			if (loadedUrls.contains(imageUrls.get(position))) {
				loadComplete.toComplete();
			} else {
				loadComplete.isLoading();
			}
		}
	}

	private boolean isCurrent(String url) {
		int current = getCurrentItem();
		return url != null && current >= 0 && current < imageUrls.size()
				&& url.equals(imageUrls.get(current));
	}

	private void onLoaded(String url, boolean success) {
		if (success) {
			loadedUrls.add(url);
		}
		// Success is stored even for pages not on screen, so showPage can report them later; only
		// the current page's result reaches the listener.
		if (loadComplete == null || !isCurrent(url)) {
			return;
		}
		if (!success) {
			loadComplete.toDefeat();
		} else {
			loadComplete.toComplete();
		}
	}

	private class ReaderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(iv);
			final String url = imageUrls.get(position);
			// Blank URLs fail at once without a request, and the result is reported during page
			// creation.
			if (url == null || url.trim().length() == 0) {
				onLoaded(url, false);
			} else {
				Picasso.with(getContext()).load(url).fit().centerInside()
						.into(iv, new Callback() {
							@Override
							public void onSuccess() {
								onLoaded(url, true);
							}

							@Override
							public void onError() {
								onLoaded(url, false);
							}
						});
			}
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView iv = (ImageView) object;
			// Cancelling stops a pending load from filling or reporting on a removed page.
			Picasso.with(getContext()).cancelRequest(iv);
			container.removeView(iv);
		}

		/**
		 * 删除图片后所有页面都重建
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
