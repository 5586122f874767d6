/*
 * Shows the SD-card images of one folder in a grid with a checkbox per image, then passes the
 * ticked paths to PartnerImageAddActivity. onCreate binds the ImageFetcher to ImagesBrowse's
 * SD-media adapter, and onCreateView fills ImagesBrowse's thumb list from the folder named by the
 * "filename" extra and AppSingleton.listFileImgAll. Ticking marks a model's file_id "1" and
 * updates a running count shown in media_selected_count, whose text the send buttons parse back to
 * decide whether anything was chosen. onResume, onPause and onDestroy drive the fetcher's task and
 * cache lifecycle.
 */
package com.yj.image.browse.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavo.R;
import com.ixvavo.ui.partner.PartnerImageAddActivity;
import com.yj.chat.ChatApplication;
import com.yj.chat.GlobalData;
import com.yj.common.AppSingleton;
import com.yj.image.browse.provider.ImagesBrowse;
import com.yj.image.browse.util.ImageFetcher;
import com.yj.image.browse.util.Utils;
import com.yj.model.FileModel;
import com.yj.util.ImageUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友帖子发表时选择SD卡图片预览
 */
public class SDCardMediaFolderPreviewFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "ImageGridFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * Target thumbnail size and spacing in pixels, used to derive the column count once the grid
	 * has its final width.
	 */
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private ImageAdapter mAdapter;
	ImageFetcher mImageFetcher;
	private String userName;
	private String userID;
	private TextView btn_next;
	private TextView btn_pre;
	/**
	 * Its text is the selection count; onClick parses it back, so it must hold digits or be empty.
	 */
	TextView media_selected_count;
	private ProgressDialog proressDlg;
	private TextView title;

	Button media_send;
	View mediaCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);
		mAdapter = new ImageAdapter(getActivity());
		mImageFetcher = Utils.getImageFetcher(getActivity());
		// The fetcher resolves images through this adapter, which reads
		// ImagesBrowse.getPhotoesThumb at call time.
		mImageFetcher.setAdapter(ImagesBrowse.imageWorkerUrlsAdapterForSDMedia);
		mImageFetcher.setLoadingImage(R.drawable.fl_image_browse_empty_photo);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.sd_card_media_folder_preview,
				container, false);

		media_selected_count = (TextView) v
				.findViewById(R.id.media_selected_count);
		mediaCount = v.findViewById(R.id.mediaCount);

		btn_pre = (TextView) v.findViewById(R.id.btn_pre);
		title = (TextView) v.findViewById(R.id.title);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		Intent intentGet = getActivity().getIntent();
		// Without this extra the grid shows whatever thumb list ImagesBrowse already holds.
		if (intentGet.hasExtra("filename")) {
			ImagesBrowse.getSDMedia(intentGet.getStringExtra("filename"),
					AppSingleton.listFileImgAll);
			title.setText(intentGet.getStringExtra("filename"));
		}

		btn_next = (TextView) v.findViewById(R.id.btn_next);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setClickable(true);
		btn_next.setText("完成");
		btn_next.setOnClickListener(this);

		media_send = ((Button) v.findViewById(R.id.media_send));
		media_send.setOnClickListener(this);

		final GridView mGridView = (GridView) v.findViewById(R.id.media_in_folder_gv);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setNumColumns(3);
		int width = GlobalData.SCREEN_WIDTH;

		// Example: a screen width of 1080 gives (1080 - 80) / 3 = 333 px per column.
		mGridView.setColumnWidth((width - 80) / 3);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// This listener is used to get the final width of the GridView and then
		// calculate the number of columns and the width of each column.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass and computes columns only while the adapter
						// reports zero. The division is between ints, so floor has no effect:
						// width 720, thumb 100 and spacing 2 give 720 / 102 = 7 columns and 720 /
						// 7 - 2 = 100 px per column.
						if (mAdapter.getNumColumns() == 0) {
							final int numColumns = (int) Math
									.floor(mGridView.getWidth()
											/ (mImageThumbSize + mImageThumbSpacing));
							if (numColumns > 0) {
								final int columnWidth = (mGridView.getWidth() / numColumns)
										- mImageThumbSpacing;
								mAdapter.setNumColumns(numColumns);
								mAdapter.setItemHeight(columnWidth);
								Log.d(TAG,
										"onCreateView - numColumns set to "
												+ numColumns);
							}
						}
					}
				});

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_pre:
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_from_right);
			break;
		case R.id.media_send:
		case R.id.btn_next:
			// An empty or zero count stops here with a toast and sends nothing.
			if (StringUtil.isEmpty(media_selected_count.getText().toString()
					.trim())
					|| Integer.valueOf(media_selected_count.getText()
							.toString()) == 0) {
				Toast.makeText(getActivity(), "请至少选择一张图片",
						Toast.LENGTH_SHORT).show();
				return;
			}
			AppSingleton.listFileImgSend.clear();
			intent = new Intent();

			List<String> imgList = new ArrayList<String>();

			int index = 0;
			// Walks the thumb list in grid order, collecting paths of models marked "1" and
			// skipping empty paths.
			for (int i = 0; i < ImagesBrowse.getPhotoesThumb().size(); i++) {
				FileModel model = ImagesBrowse.getPhotoesThumb().get(i);
				if ("1".equals(model.getfile_id())) {
					ImageUtil.getBitmapWithoutRotate(ChatApplication.mContext, model.getfile_path());
					
					if(!StringUtil.isEmpty(model.getfile_path())){
						imgList.add(model.getfile_path());
						
					}
					if (index == Integer.valueOf(media_selected_count.getText()
							.toString())) {
						break;
					}
					index++;
				}
			}
			//图片选中传给图片发布界面
			Bundle bundle = new Bundle();
			// The array form is needed because the bundle carries the paths under "imgArr" as
			// String[].
			String[] ImgArr = new String[imgList.size()];
			for (int i = 0; i < imgList.size(); i++) {
				ImgArr[i]=imgList.get(i);
			}
			
			bundle.putStringArray("imgArr", ImgArr);
			
			intent.putExtras(bundle);
			intent.setClass(getActivity(), PartnerImageAddActivity.class);

			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets fetch tasks run again and redraws the grid so checkboxes and images match the
		// current thumb list.
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Makes pending fetch tasks finish early and writes the cache out while the fragment is
		// not visible.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fetcher's cache is closed here, so the fetcher must not load images after this
		// point.
		mImageFetcher.closeCache();
	}

	/**
	 * Item clicks do nothing; selection happens only through each cell's checkbox.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	/**
	 * The adapter that backs the GridView and tracks the selected images.
	 */
	private class ImageAdapter extends BaseAdapter {

		private final Context mContext;
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		/**
		 * Stays -1 when the theme does not resolve actionBarSize.
		 */
		private int mActionBarHeight = -1;
		private AbsListView.LayoutParams mImageViewLayoutParams;
		/**
		 * Running number of ticks, changed only by the checkbox listener in getView.
		 */
		private int count = 0;

		public ImageAdapter(Context context) {
			super();
			mContext = context;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			// Calculate ActionBar height
			TypedValue tv = new TypedValue();
			if (context.getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true)) {
				mActionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, context.getResources().getDisplayMetrics());
			}
		}

		@Override
		public int getCount() {
			// Reserves mNumColumns leading positions ahead of the thumbs; getItem, getItemId and
			// getView subtract mNumColumns to reach a thumb. With mNumColumns 0, position n maps
			// straight to thumb n.
			return ImagesBrowse.getPhotoesThumb().size() + mNumColumns;
		}

		@Override
		public Object getItem(int position) {
			return position < mNumColumns ? null : ImagesBrowse
					.getPhotoesThumb().get(position - mNumColumns);
		}

		@Override
		public long getItemId(int position) {
			return position < mNumColumns ? 0 : position - mNumColumns;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Leading positions report type 1 and thumbs type 0.
			return (position < mNumColumns) ? 1 : 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup container) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sd_card_media_folder_preview_item, null);
				holder.media_cbx = (CheckBox) convertView
						.findViewById(R.id.media_cbx);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// A new listener is attached on every bind so a recycled checkbox acts on this
			// position. It is set before the checked state is restored below, so that restore can
			// fire it; the listener acts only when isShown() is true.
			holder.media_cbx
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (buttonView.isShown()) {
								if (!isChecked) {
									count--;
									ImagesBrowse
											.getPhotoesThumb()
											.get(position - mNumColumns)
											.setfile_id("0");
								} else {
									// The limit is 1000 minus the images already in the thread.
									// Example: 998 thread images give intMost 2, so with count 2 a
									// third tick is undone and a toast shows the limit.
									int intMost = 1000 - ImagesBrowse
											.getThreadPhotoes().size();
									if (intMost <= count) {
										buttonView.setChecked(false);
										ToastUtils.show(getActivity(),
												"最多可以上传" + intMost + "张图片");
									} else {
										count++;
										ImagesBrowse
												.getPhotoesThumb()
												.get(position - mNumColumns)
												.setfile_id("1");
									}
								}
								// The count text is rewritten after each change and is what
								// onClick later reads.
								media_selected_count.setText(""
										+ count);

								// The send button and count badge follow the count: any selection
								// enables and shows them, zero disables and hides them.
								if (count > 0) {
									mediaCount.setVisibility(View.VISIBLE);
									media_send.setEnabled(true);
								} else {
									media_send.setEnabled(false);
									mediaCount.setVisibility(View.GONE);
								}
							}
						}
					});
			// Restores the checkbox from file_id: "0" unchecked, any other value checked.
			if ("0".equals(ImagesBrowse.getPhotoesThumb()
					.get(position - mNumColumns).getfile_id())) {
				holder.media_cbx.setChecked(false);
			} else {
				holder.media_cbx.setChecked(true);
			}
			holder.media_thumb = (ImageView) convertView
					.findViewById(R.id.media_thumb);
			// Loads by file path into the thumb view; the fetcher pauses this work while the grid
			// flings.
			mImageFetcher.loadImage(
					ImagesBrowse.getPhotoesThumb().get(position - mNumColumns)
							.getfile_path(), holder.media_thumb);
			return convertView;
		}

		/**
		 * Stored as the cell's tag so a recycled cell reuses its checkbox lookup.
		 */
		public class Holder {
			ImageView media_thumb;
			CheckBox media_cbx;
		}

		/**
		 * Sets the item height. Useful for when we know the column width so the
		 * height can be set to match.
		 * 
		 * @param height
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			// Fetched images are sized to the new column height, so each cell loads at its display
			// size.
			mImageFetcher.setImageSize(height);
			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = 0;
		}

		public int getNumColumns() {
			return 0;
		}
	}

}
