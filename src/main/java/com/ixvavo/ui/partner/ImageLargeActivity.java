/*
 * Shows the images in the shared list from ImagesBrowse.getThreadPhotoes() in a full-screen swipe
 * pager. It opens on the entry that equals the "filePath" extra. currentPosition holds the index
 * of the page on screen; swipes, the previous/next arrows and an "Index" extra from onNewIntent
 * move it, and setTitle shows it as "n / total". When the "tag" extra is "group", the top-right
 * button opens a bottom popup whose save action downloads the current image on a background task
 * and stores it in MediaStore. A progress dialog stays up during the save and savephoto closes it.
 * The adapter builds one fragment per position from the same list and cancels a fragment's work
 * when its page is destroyed.
 */
package com.ixvavo.ui.partner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavo.R;
import com.yj.chat.AsyncTaskUtils;
import com.yj.image.browse.provider.ImagesBrowse;
import com.yj.image.browse.util.ImageCache;
import com.yj.image.browse.widget.HackyViewPager;
import com.yj.util.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLargeActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Cache directory passed to ImageCache.ImageCacheParams in onCreate.
	 */
	private static final String IMAGE_CACHE_DIR = "/wqtx/cache/";

	private ImagePagerAdapter mAdapter;
	private HackyViewPager mPager;
	private View change_topic;//包裹popwindwo
	private PopupWindow pop;
	private Button exitoradd_group;//保存此照片
	private Button canclebtn;//取消

	private String filePath;// 当前图片
	/**
	 * Index into ImagesBrowse.getThreadPhotoes() of the page on screen; it stays 0 when filePath
	 * matches no entry.
	 */
	private Integer currentPosition = 0;// 当前页
	/**
	 * Only the value "group" matters: it shows the more button and the save popup, and any other
	 * value, including null, hides the button.
	 */
	private String tag;

	private TextView btn_pre; // 左上角返回按钮
	private TextView btn_next;// 右上角更多/删除按钮
	private TextView title;// 标题
	private ImageView photoview_prev; // 上一张
	private ImageView photoview_next; // 下一张
	private TextView photoview_index; // 图片索引显示

	@Override
	public void onBackPressed() {
		this.finish();
		// The slide-out pair is applied after finish so the exit animation replaces the default
		// one; btn_pre uses the same pair.
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// content is already set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_large_browse);

		// init runs before the pager is set up because setTitle and the click handlers need the
		// views it binds and the popup it builds.
		init();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mImageThumbSize = dm.heightPixels > dm.widthPixels ? dm.heightPixels: dm.widthPixels;// 长宽中 大数
			
		mImageThumbSize = mImageThumbSize / 2;// 缩放大小 长宽中较大值的一半

		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		if(intent.getStringExtra("tag")!=null){
			tag = intent.getStringExtra("tag");//来源
		}
		if("group".equals(tag)){
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setBackgroundResource(R.drawable.btn_more);
		}else{
			btn_next.setVisibility(View.GONE);
			btn_next.setText("删除");
		}


		// Linear scan, first match wins: with list [a, b, c] and filePath b, currentPosition
		// becomes 1.
		for (int i = 0; i < ImagesBrowse.getThreadPhotoes().size(); i++) {
			if (filePath.equals(ImagesBrowse.getThreadPhotoes().get(i))) {
				currentPosition = i;
				break;
			}
		}

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// Set memory cache to 25% of mem class 内存缓存
		cacheParams.setMemCacheSizePercent(ImageLargeActivity.this, 0.25f);

		// The page count is fixed at construction, so the adapter agrees with the list only as
		// long as the list size stays the same.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), ImagesBrowse.getThreadPhotoes().size());
		// Set up ViewPager and backing adapter
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));//每个 ViewPager内部两个页面之间的左右边距
		// The start page is set before setTitle so the first label already shows the right index.
		mPager.setCurrentItem(currentPosition);// 设置当前页
		setTitle();
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			// 滑动切换图片
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// This reads the pager's current item instead of the position argument, which
				// names the leftmost visible page and during a backward drag is the one before the
				// current item.
				currentPosition = mPager.getCurrentItem();
				setTitle();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void init() {

		btn_pre = (TextView) findViewById(R.id.btn_pre); // 返回按钮
		btn_next = (TextView) findViewById(R.id.btn_next);// 右上角更多/删除按钮
		title = (TextView) findViewById(R.id.title);// 标题
		title.setGravity(Gravity.CENTER_VERTICAL);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		photoview_prev = (ImageView) findViewById(R.id.photoview_prev);// 上一张
		photoview_next = (ImageView) findViewById(R.id.photoview_next);// 下一张
		photoview_prev.setOnClickListener(this);
		photoview_next.setOnClickListener(this);
		photoview_index = (TextView) findViewById(R.id.photoview_index);

		// The popup is built once here, so the top-right button only has to show or dismiss it.
		popshow();

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new extras instead of the launch intent.
		setIntent(intent);
		if (getIntent().hasExtra("Index")) {
			// "Index" is a 0-based pager position, and the page changes only when that extra is
			// present.
			currentPosition = getIntent().getIntExtra("Index", 0);
			mPager.setCurrentItem(currentPosition);
		}
	}

	private void setTitle() {
		// The label is 1-based: currentPosition 0 with 5 images reads "1 / 5".
		photoview_index.setText((currentPosition + 1) + " / " + ImagesBrowse.getThreadPhotoes().size());// 索引
		title.setText((currentPosition + 1) + " / " + ImagesBrowse.getThreadPhotoes().size());
		photoview_index.setText((currentPosition + 1) + " / " + ImagesBrowse.getThreadPhotoes().size());
		title.setText((currentPosition + 1) + " / " + ImagesBrowse.getThreadPhotoes().size());

	}

	private void deletephoto() {
		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 刪除当前页数据
				for (int i = 0; i < ImagesBrowse.getThreadPhotoes().size(); i++) {
					if (filePath.equals(ImagesBrowse.getThreadPhotoes().get(i))) {
						ImagesBrowse.getThreadPhotoes().remove(i);
					}
				}

				if (currentPosition > ImagesBrowse.getThreadPhotoes().size() - 1) {
					currentPosition = ImagesBrowse.getThreadPhotoes().size() - 1;
				}
				if (ImagesBrowse.getThreadPhotoes().size() > 0) {
					mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),ImagesBrowse.getThreadPhotoes().size());
					mPager.setAdapter(mAdapter);
					mPager.setCurrentItem(currentPosition);

					filePath = ImagesBrowse.getThreadPhotoes().get(currentPosition);
					setTitle();
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
				}
			}
		};
	}

	/**
	 * 保存照片到本地
	 * @param bitmap
	 */
	private void savephoto(Bitmap bitmap) {
		//保存图片   
	      String url = MediaStore.Images.Media.insertImage(getContentResolver(),   		
	              bitmap, "", "");   		 
	      //返回图片在库中的地址   		 
	    if (url == null) {
		    // insertImage returns null when the image can't be stored; the progress dialog opened
		    // by the save button is closed on this path too.
		    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
		    setCloseProgress();
		    return;
	    }
	    // The returned content URI is turned into a file path, and the media scan runs only when
	    // that path could be resolved.
	    String path = ImageUtil.getMediaStorePath(this, url);
	    if (path != null) {
		    MediaScannerConnection.scanFile(ImageLargeActivity.this,
			    new String[]{path}, null,
			    null);
	    }
		    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
		    // This relies on setProgress having run first, which the save button ensures because
		    // the task's result reaches the main thread only after that click handler returns.
		    setCloseProgress();
		}  
		/**
		 * Downloads the image at url on a background task started through AsyncTaskUtils.exe and
		 * hands the decoded bitmap to savephoto; the result is null when the connection or
		 * decoding fails.
		 */
		private void LoadUserAvatar(final String url) {
			AsyncTask<Void, Void, Bitmap> task_down = new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... voids) {
					Bitmap bitmap = null;
					HttpURLConnection conn = null;
					InputStream is = null;
					try {
						URL myFileUrl = new URL(url);
						conn = (HttpURLConnection) myFileUrl.openConnection();
						conn.setDoInput(true);
						conn.connect();
						is = conn.getInputStream();
						// decodeStream returns null for data it can't decode, which then reaches
						// savephoto.
						bitmap = BitmapFactory.decodeStream(is);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
					} finally {
						// The stream is closed before the connection is disconnected, and both
						// happen whether or not the download succeeded.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
					return bitmap;
				}
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// onPostExecute runs on the main thread, so savephoto can show toasts and
					// dismiss the dialog.
					savephoto(bitmap);
				}
			};
			AsyncTaskUtils.exe(task_down , new Void[] {});
		}
		
		private void popshow(){
			change_topic = (View) findViewById(R.id.change_topic);
			final View view = LayoutInflater.from(this).inflate(R.layout.group_topicphotoshare_pop, null);
			// Full width and content height; the popup is anchored to the bottom of change_topic
			// when shown.
			pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			// A background drawable is set so that focus and outside touches can dismiss the
			// popup.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Hides the change_topic overlay whichever way the popup is dismissed.
					change_topic.setVisibility(View.INVISIBLE);
				}
			});
			exitoradd_group = (Button) view.findViewById(R.id.exitoradd_group);
			canclebtn = (Button) view.findViewById(R.id.canclebtn);
			exitoradd_group.setText("保存到相册");
			exitoradd_group.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The path is read at click time so the save uses the page currently on
						// screen.
						String current = ImagesBrowse.getThreadPhotoes().get(currentPosition);
						LoadUserAvatar(current);
						pop.dismiss();
						change_topic.setVisibility(View.GONE);
						// The dialog opens after the task starts, but before any result can reach
						// the main thread.
						setProgress();
				}
		});
		canclebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				change_topic.setVisibility(View.GONE);
				
			}
		});
	}
		/**
		 * @功能 点击上一张/下一张图片、返回按钮及右上角按钮
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 上一张图片
			case R.id.photoview_prev:
				// Clamps at the first image: pressing previous at index 0 keeps it at 0.
				if ((currentPosition-1)<0) {
					currentPosition = 0;
				} else {
					currentPosition = currentPosition - 1;
				}
				// The label is updated before the page is moved, so it changes immediately.
				setTitle();
				mPager.setCurrentItem(currentPosition);
				Log.i("currentPosition", "" + currentPosition);
				break;

			// 下一张图片
			case R.id.photoview_next:
				// Clamps at the last image: with 5 images, pressing next at index 4 keeps it at 4.
				if ((currentPosition+1)>(ImagesBrowse.getThreadPhotoes().size() - 1)) {
					currentPosition = ImagesBrowse.getThreadPhotoes().size()-1;
				} else {
					currentPosition = currentPosition + 1;
				}
				setTitle();
				mPager.setCurrentItem(currentPosition);
				Log.i("currentPosition", "" + currentPosition);
				break;
			
			// 返回按钮
			case R.id.btn_pre:
				finish();
				overridePendingTransition(R.anim.slide_in_from_left,
						R.anim.slide_out_from_right);
				break;
			// 更多/删除
			case R.id.btn_next:
				if("group".equals(tag)){
					// A tap toggles the popup; when shown, it sits bottom-centred 20 pixels above
					// the bottom edge of change_topic.
					if(pop.isShowing()){
						pop.dismiss();
					}else{
						change_topic.setVisibility(View.VISIBLE);
						pop.showAtLocation(change_topic, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
					}
				}else{
					deletephoto();
				}
				break;
			}
		}

	/** 设置为加载状态 */
	private AlertDialog ProgressDialog;

	private void setProgress() {
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		// The custom layout is set after show, because an AlertDialog installs its own content
		// when it is shown.
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		((TextView) ProgressDialog.getWindow().findViewById(R.id.alertips))
				.setText("正在保存");
		((TextView) ProgressDialog.getWindow().findViewById(R.id.alertips))
				.setTextColor(getResources().getColor(R.color.common_white));
		((TextView) ProgressDialog.getWindow().findViewById(R.id.alertips))
				.setVisibility(View.VISIBLE);
		// Touches outside don't close the dialog, so it stays until savephoto dismisses it.
		ProgressDialog.setCanceledOnTouchOutside(false);
	}
	/** 关闭加载状态 */
	private void setCloseProgress() {
		ProgressDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * the fragment adapter
	 * 
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Page count taken when the adapter is created.
		 */
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// The path is looked up at call time in the shared list, so the list must still hold
			// at least mSize entries.
			return ImageLargeFragment.newInstance(
					ImagesBrowse.getThreadPhotoes().get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageLargeFragment fragment = (ImageLargeFragment) object;
			// The page fragment's work is cancelled before the superclass removes it, so loading
			// stops for pages leaving the pager's kept range.
			fragment.cancelWork();
			super.destroyItem(container, position, object);
		}
	}
}
