/*
 * Arranges photo items in two columns, waterfall style, and loads each item's image only while the
 * item is near the visible scroll range. LoadMoreImage appends models and calls loadMoreImages,
 * which uses the static page counter in GuiderSingleActivity to choose a slice of the list,
 * advances the counter, and posts the slice's inflation to the UI thread. Each item goes into the
 * column whose running height is lower. The host must call checkVisibility with every new scroll
 * offset; it slides the loaded range [topIndex, bottomIndex) over imageViewList. setFatherView and
 * setImages must run before items are added, because fl.getTop() offsets positions and messages go
 * to the stored handler.
 */
package com.yj.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.ixvavo.R;
import com.ixvavo.model.CommentPhotoModel;
import com.ixvavo.ui.guider.GuiderImageReaderActivity;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuUtil;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.ImageLoadUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotosLinearLayout extends LinearLayout {

	/**
	 * Set after the first changed layout, so the columns are looked up and columnWidth is measured
	 * only once.
	 */
	private boolean loadOnce;

	private LinearLayout firstColumn;
	private LinearLayout secondColumn;
	/**
	 * Running sum of item heights (scaled image plus bottom bar) per column, used to balance the
	 * columns; reset on page 1.
	 */
	private int firstColumnHeight;
	private int secondColumnHeight;
	/**
	 * Width of the left column in px; items in both columns are scaled to it and their image URLs
	 * request it.
	 */
	private int columnWidth;

	private LayoutInflater inflater;

	public FrameLayout fl;

	/**
	 * Offset from the previous checkVisibility call, used to tell scroll direction; at -1, the
	 * first non-negative offset counts as scrolling down.
	 */
	private int lastScrollY = -1;

	int endIndex;
	/**
	 * topIndex and bottomIndex bound the half-open range of imageViewList whose images are
	 * currently loaded.
	 */
	int topIndex = 0;
	int bottomIndex = 0;

	/**
	 * Item views in insertion order, so index i matches images.get(i).
	 */
	private List<LinearLayout> imageViewList = new ArrayList<LinearLayout>();
	boolean pause = false;

	/**
	 * Static, so every instance shares the handler last passed to setImages.
	 */
	private static Handler handler;

	/**
	 * Height of the 44dp bar under each photo; it is added to the image height when balancing
	 * columns.
	 */
	private int bottomH;
	/**
	 * Preload margin of a quarter screen height, applied above and below the screen.
	 */
	private int defaultLong;
	private int ActivityHeight;
	private ArrayList<CommentPhotoModel> images = new ArrayList<CommentPhotoModel>();

	boolean firstLoad = true;

	private Drawable defaultDraw;

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	public PhotosLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		bottomH = UnitCaseChangeUtil.dip2px(context,
				44);
		ActivityHeight = WindowUtil
				.getPhoneHeight(this.getContext());
		defaultLong = ActivityHeight / 4;
		// Placeholder set on items whose image has left the loaded range.
		defaultDraw = this.getContext().getResources().getDrawable(R.drawable.defaultjpg);
	}

	/**
	 * Counts item views in both columns; returns 0 until onLayout has found the columns.
	 */
	public int getItemNum() {
		if (firstColumn == null || secondColumn == null) {
			return 0;
		}
		return firstColumn.getChildCount() + secondColumn.getChildCount();
	}

	/**
	 * On page 1 the list is replaced, and the column views are cleared when either column holds
	 * children.
	 */
	public void LoadMoreImage(ArrayList<CommentPhotoModel> images) {
		// Page 1 means a fresh start, so the list, views and column heights are reset before
		// appending.
		if (GuiderSingleActivity.PHOTO_PAGE == 1) {
			this.images.clear();
			this.imageViewList.clear();
			firstColumnHeight = 0;
			secondColumnHeight = 0;
			if (firstColumn != null && secondColumn != null
					&& (firstColumn.getChildCount() > 0
					|| secondColumn.getChildCount() > 0)) {
				this.firstColumn.removeAllViews();
				this.secondColumn.removeAllViews();
			}
		}
		this.images.addAll(images);
		this.loadMoreImages();

	}

	/**
	 * Only stores data and the handler; nothing is rendered until loadMoreImages runs.
	 */
	public void setImages(ArrayList<CommentPhotoModel> images, Handler handler) {
		if (GuiderSingleActivity.PHOTO_PAGE == 1) {
			this.images.clear();
		}
		this.images.addAll(images);
		PhotosLinearLayout.handler = handler;
	}

	public void setFatherView(FrameLayout fl) {
		this.fl = fl;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !loadOnce) {
			firstColumn = (LinearLayout) findViewById(R.id.guider_photos_left_ll);
			secondColumn = (LinearLayout) findViewById(R.id.guider_photos_right_ll);
			columnWidth = firstColumn.getWidth();
			loadOnce = true;
		}
		// firstLoad is only cleared here and is not read anywhere else in this class.
		if (images != null && firstLoad) {
			firstLoad = false;
		}
	}

	@SuppressLint("DefaultLocale")
	public void loadMoreImages() {
		// Items are rendered only when external storage reports mounted; otherwise a short toast
		// is shown.
		if (hasSDCard()) {
			// Example: page 2 with page size 10 gives start 10 and end min(20, size); with 15
			// models that is 10..15.
			int index = (GuiderSingleActivity.PHOTO_PAGE - 1) * GuiderSingleActivity.PHOTO_PAGE_SIZE;
			if (index < images.size()) {
				endIndex = initEndIndex();
				// Posted so the items are built after the current layout pass; the page counter is
				// incremented at once, before the posted run executes.
				post(new MyRun(index, endIndex) {
					@Override
					public void run() {
						// A run starting at index 0 is a fresh list, so the loaded range is reset.
						if (startIndex == 0) {
							bottomIndex = 0;
							topIndex = 0;
						}
						for (int i = startIndex; i < endIndex; i++) {
							getOneItem(i);
						}
					}
				});
				GuiderSingleActivity.PHOTO_PAGE++;
			} else {
				// The slice starts past the list, so message 11 is sent instead of rendering.
				handler.sendEmptyMessage(11);
			}
		} else {
			Toast.makeText(getContext(), "未发现SD卡", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns page times page size, capped at the list size.
	 */
	public int initEndIndex() {
		int endIndex = 1 * GuiderSingleActivity.PHOTO_PAGE * GuiderSingleActivity.PHOTO_PAGE_SIZE;
		if (endIndex > images.size()) {
			endIndex = images.size();
		}
		return endIndex;
	}

	private void getOneItem(int i) {
		if (pause) {
			return;
		}
		// Width and height are parsed from strings and scaled by the factor that maps the photo
		// width to columnWidth; e.g. 800x600 in a 400 px column gives ratio 2.0 and height 300.
		// Non-numeric strings throw NumberFormatException.
		double ratio = Double.parseDouble(images.get(i).getGu_photo_width())
				/ (columnWidth * 1.0);
		int scaledHeight = (int) (Integer.parseInt(images.get(i)
				.getGu_photo_height()) / ratio);

		LinearLayout view = (LinearLayout) createItemView(columnWidth,
				scaledHeight, images.get(i));

		// The tag holds image height plus bottomH; findColumnToAdd adds it to the chosen column's
		// running height.
		LinearLayout column = findColumnToAdd(view,
				(Integer) view.getTag(R.string.guider_photos_image_h));
		column.addView(view);
		imageViewList.add(view);
		// Captured now and used to shift item positions inside the columns into the same
		// coordinates as the scroll offset.
		final int BashH = fl.getTop();
		// once laid out, load the image if the item is within the preload range below the screen
		view.post(new CheckRunable(BashH, lastScrollY, view) {
			@Override
			public void run() {
				if ((this.BaseH + this.ll.getTop()) < this.scrollY
						+ ActivityHeight + defaultLong) {
					ViewHolder h = (ViewHolder) this.ll.getTag();
					String url = (String) this.ll
							.getTag(R.string.guider_photos_image_url);
					ImageLoadUtil.loadImage(url, h.photo);
					// Extends the loaded range by one for each item loaded here; items outside the
					// range stay on the layout's default image until checkVisibility reaches them.
					bottomIndex++;
					// Message 6 is sent once every model in the list has a view.
					if (images.size() == getItemNum()) {
						handler.sendEmptyMessage(6);
					}
				}
			}
		});
	}

	/**
	 * Builds one item: stores the holder as the plain tag, and stores the URL and total height
	 * under resource-id keys. Inflation uses the target column only for layout params and does not
	 * attach, so findColumnToAdd decides the final column.
	 */
	private LinearLayout createItemView(int imageWidth, int imageHeight,
			final CommentPhotoModel pm) {

		ViewHolder holder = new ViewHolder();
		LinearLayout itemView = (LinearLayout) inflater.inflate(
				R.layout.guider_photos_bottom, findNeedColumn(), false);

		holder.connentTV = (TextView) itemView
				.findViewById(R.id.guider_photos_comment_num);
		holder.likeBotton = (ImageView) itemView
				.findViewById(R.id.guider_photos_like);
		holder.photo = (ImageView) itemView
				.findViewById(R.id.guider_photos_image);
		holder.likeTv = (TextView) itemView
				.findViewById(R.id.guider_photos_like_tv);
		holder.commonLL = (LinearLayout) itemView
				.findViewById(R.id.guider_photos_comment);
		holder.likeLL = (LinearLayout) itemView
				.findViewById(R.id.guider_photos_like_ll);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				imageWidth, imageHeight);
		holder.photo.setLayoutParams(params);
		holder.photo.setClickable(true);
		itemView.setTag(holder);

		addClick(holder, pm);

		String url = "";
		// Without a value in the _qn path field, the URL is formatted from the plain path and
		// columnWidth; otherwise the helper builds it.
		if (StringUtil.isEmpty(pm.getGu_photo_path_qn())) {
			url = String.format(
					Locale.US, "http://api.guidephotos.example/image/view/guide_photos/%s/%d",
					pm.getGu_photo_path(), columnWidth);
		} else {
			url = QiniuUtil.getImageUrl(pm.getGu_photo_path_qn(), columnWidth);
		}

		itemView.setTag(R.string.guider_photos_image_url, url);

		holder.connentTV.setText(pm.getComment_count());

		// The like button is disabled when the model is marked praised with "1".
		if (pm.getIs_praised() != null && pm.getIs_praised().equals("1")) {
			holder.likeBotton.setEnabled(false);
		} else {
			holder.likeBotton.setEnabled(true);
		}
		holder.likeTv.setText(pm.getPraise_count());

		itemView.setTag(R.string.guider_photos_image_h, imageHeight + bottomH);

		return itemView;
	}

	private void addClick(final ViewHolder holder, final CommentPhotoModel pm) {
		holder.commonLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PraiseAndCommonUtil.common(PhotosLinearLayout.this.getContext(),
						pm.getGup_id(), 1);
			}
		});
		holder.likeLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users who are not registered are sent to login. Otherwise the button is toggled
				// before the praise call, so the UI changes before any result.
				if (!PraiseAndCommonUtil.isRegister()) {
					PraiseAndCommonUtil.toLogin(PhotosLinearLayout.this
							.getContext());
				} else {
					String gupId = pm.getGup_id();
					RequestParams rp = BaseRequestParams.getRequestParams();
					rp.put("uId", SharedPreferenesManager.getCurrentLogin()
							.getU_id());
					rp.put("gupId", gupId);
					holder.likeBotton.setEnabled(!holder.likeBotton.isEnabled());

					PraiseAndCommonUtil.praise(
							PhotosLinearLayout.this.getContext(),
							holder.likeBotton, rp, pm, holder.likeTv);
				}
			}
		});
		holder.photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("click", "click");
				Intent intent = new Intent(PhotosLinearLayout.this.getContext(),
						GuiderImageReaderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("from", 1);
				bundle.putString("currentId", pm.getGup_id());
				// The full list is passed so the reader can page through it; the cast requires
				// this view to be hosted by GuiderSingleActivity.
				bundle.putSerializable("images", images);
				bundle.putString("uId", pm.getU_id());
				intent.putExtras(bundle);

				((GuiderSingleActivity) (PhotosLinearLayout.this.getContext()))
						.startActivityForResult(intent, 3);
			}
		});
	}

	/**
	 * Ties go to the first column. Example: heights 500 and 300 send the item to the second
	 * column, which becomes 300 plus the item height.
	 */
	private LinearLayout findColumnToAdd(LinearLayout ll, int imageHeight) {
		LinearLayout needll;
		if (firstColumnHeight <= secondColumnHeight) {
			firstColumnHeight += imageHeight;
			needll = firstColumn;
		} else {
			secondColumnHeight += imageHeight;
			needll = secondColumn;
		}
		return needll;
	}

	/**
	 * Same choice as findColumnToAdd, but without updating the heights.
	 */
	private LinearLayout findNeedColumn() {
		LinearLayout needll;
		if (firstColumnHeight <= secondColumnHeight) {
			needll = firstColumn;
		} else {
			needll = secondColumn;
		}
		return needll;
	}

	/**
	 * Loads images of items entering the visible range and resets those
	 * leaving it, keeping [topIndex, bottomIndex) as the loaded window.
	 */
	public synchronized void checkVisibility(int scrollY) {
		Log.i("checkT", "cj");
		// Positions are compared in a band from scrollY - defaultLong to scrollY + ActivityHeight
		// + defaultLong.
		int BaseHeight = fl.getTop();
		// Scrolling down first drops, from the top of the range, items whose bottom is above the
		// band. It then extends the bottom over items that are either fully above the band
		// (skipped without loading) or that start above its lower edge (loaded).
		if (scrollY > lastScrollY) {
			// A bottomIndex of 0 means nothing is loaded yet, so there is nothing to drop.
			if (bottomIndex != 0 && bottomIndex <= imageViewList.size()) {
				checkbounds();
				for (int i = topIndex; i < bottomIndex; i++) {
					LinearLayout ll = imageViewList.get(i);
					if (footUpWindowHead(scrollY, BaseHeight, ll)) {
						ViewHolder h = (ViewHolder) ll.getTag();
						h.photo.setImageDrawable(defaultDraw);
						topIndex++;
					} else {
						break;
					}
				}
			}
			if (bottomIndex <= imageViewList.size()) {
				checkbounds();
				for (int i = bottomIndex; i < imageViewList.size(); i++) {
					LinearLayout ll = imageViewList.get(i);
					if (footUpWindowHead(scrollY, BaseHeight, ll)) {
						bottomIndex++;
					} else {
						if (headUpWindowFoot(scrollY, BaseHeight, ll)) {
							ViewHolder h = (ViewHolder) ll.getTag();
							String url = (String) ll
									.getTag(R.string.guider_photos_image_url);
							ImageLoadUtil.loadImage(url, h.photo);
							bottomIndex++;
						} else {
							break;
						}
					}
				}
			}
		}

		// Scrolling up shrinks the range from the bottom while items start below the band, then
		// extends it upward while items reach into the band.
		if (scrollY < lastScrollY) {
			checkbounds();
			if (bottomIndex <= imageViewList.size()) {
				for (int i = bottomIndex - 1; i >= topIndex; i--) {
					LinearLayout ll = imageViewList.get(i);
					if (headBelowWinodwFoot(scrollY, BaseHeight, ll)) {
						ViewHolder h = (ViewHolder) ll.getTag();
						h.photo.setImageDrawable(defaultDraw);
						bottomIndex--;
					} else {
						break;
					}
				}
			}
			checkbounds();
			// topIndex can drop to -1 after index 0 is handled; checkbounds clamps it on the next
			// pass.
			for (int i = topIndex; i >= 0; i--) {
				LinearLayout ll = imageViewList.get(i);
				if (headBelowWinodwFoot(scrollY, BaseHeight, ll)) {

					topIndex--;
				} else {
					if (footBelowWindowHead(scrollY, BaseHeight, ll)) {
						ViewHolder h = (ViewHolder) ll.getTag();
						String url = (String) ll
								.getTag(R.string.guider_photos_image_url);
						ImageLoadUtil.loadImage(url, h.photo);
						topIndex--;

					} else {
						break;
					}
				}
			}
		}
		// Equal offsets on a later call match neither branch and change nothing.
		lastScrollY = scrollY;
	}

	/**
	 * Example: screen height 1600 gives a defaultLong of 400; at scrollY 2000 the band spans 1600
	 * to 4000.
	 */
	private boolean footUpWindowHead(int scrollY, int BaseHeight, LinearLayout ll) {
		return (ll.getBottom() + BaseHeight < (scrollY - defaultLong));
	}

	private boolean headUpWindowFoot(int scrollY, int BaseHeight, LinearLayout ll) {
		return (ll.getTop() + BaseHeight < (scrollY + ActivityHeight + defaultLong));
	}

	private boolean headBelowWinodwFoot(int scrollY, int BaseHeight, LinearLayout ll) {
		return (ll.getTop() + BaseHeight > (scrollY + ActivityHeight + defaultLong));
	}

	private boolean footBelowWindowHead(int scrollY, int BaseHeight, LinearLayout ll) {
		return (ll.getBottom() + BaseHeight > (scrollY - defaultLong));
	}

	/**
	 * Clamps the range to the list after the loops above have pushed it past either end.
	 */
	private void checkbounds() {
		if (topIndex < 0) {
			topIndex = 0;
		}
		if (bottomIndex > imageViewList.size()) {
			bottomIndex = imageViewList.size();
		}

	}

	private boolean hasSDCard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	/**
	 * Views of one item, kept as the item view's tag.
	 */
	class ViewHolder {
		public TextView connentTV;
		public ImageView likeBotton;
		public ImageView photo;
		public TextView likeTv;
		public LinearLayout commonLL;
		public LinearLayout likeLL;
	}

	/**
	 * Only stops new items from being added in getOneItem; checkVisibility keeps working.
	 */
	public void onPause() {
		this.pause = true;
	}

	public void onResume() {
		this.pause = false;
	}

	/**
	 * Carries the slice bounds into the anonymous subclass in loadMoreImages; run is empty here.
	 */
	class MyRun implements Runnable {

		int startIndex, endIndex;

		public MyRun(int startIndex, int endIndex) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}

		@Override
		public void run() {
		}
	}
	
	class MyCallback implements Callback{
		
		LinearLayout view;
		int height;
		int num;

		public MyCallback(LinearLayout view, int height, int num) {
			this.view = view;
			this.height = height;
			this.num = num;
		}

		@Override
		public void onError() {			
		}

		@Override
		public void onSuccess() {
			
		}
		
	}
	
	/**
	 * Carries the fl top, the scroll offset at posting time and the item view into the anonymous
	 * subclass in getOneItem.
	 */
	class CheckRunable implements Runnable{

		int scrollY, BaseH;
		LinearLayout ll;
		
		public CheckRunable(int BaseH,int scrollY,LinearLayout ll){
			this.BaseH = BaseH;
			this.ll = ll;
			this.scrollY = scrollY;
		}
		@Override
		public void run() {
		}
		
	}
	
}
