/*
 * Runs in two modes, chosen by the launch intent. Without the folder extra it shows a grid of
 * folders built from the shared image list. With the extra it hosts the preview fragment for that
 * folder. The grid is drawn at once from whatever list is already loaded, then redrawn after a
 * background rescan, and a rescan is also started once read permission is granted. Tapping a
 * folder starts another instance of this same activity with the folder name. Any start aimed at
 * PartnerImageAddActivity is changed so it clears the picker screens above that screen and reuses
 * it.
 */
package com.yj.image.browse.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.ui.partner.PartnerImageAddActivity;
import com.yj.common.AppSingleton;
import com.yj.common.YJDataFetch;
import com.yj.main.BaseActivity;
import com.yj.model.FileModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择本机图片：先列出有图片的文件夹（图片来自 AppSingleton.listFileImgAll），
 * 点一个文件夹再打开本界面（带 "filename" = 文件夹名），由 SDCardMediaFolderPreviewFragment
 * 显示该文件夹的图片供勾选。勾选完成后图片交回已打开的 PartnerImageAddActivity（onNewIntent 的 imgArr）。
 */
public class SDCardMediaFolderCountActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/** 文件夹名，有它时本界面显示该文件夹的图片 */
	private static final String EXTRA_FOLDER = "filename";
	/**
	 * Request code matched in onRequestPermissionsResult to recognise the reply to this activity's
	 * own permission request.
	 */
	private static final int REQUEST_READ_IMAGES = 1;

	private GridView media_gv;
	private TextView emptyView;
	private FolderAdapter adapter;
	/**
	 * Backs the grid adapter and is rebuilt only on the main thread by showFolders. Grid positions
	 * index straight into it, which is what onItemClick relies on.
	 */
	private final List<Folder> folders = new ArrayList<Folder>();
	/**
	 * True from the start of scanAlbum until its main-thread callback. It blocks overlapping scans
	 * and hides the empty text while a scan is pending.
	 */
	private boolean scanning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Folder mode returns before the layout, title bar and adapter are set up, so adapter and
		// emptyView stay null. That is why onResume and onPause check adapter first.
		if (getIntent().hasExtra(EXTRA_FOLDER)) {
			// 进程被回收后重建时图片列表是空的，先读一遍
			if (AppSingleton.listFileImgAll.isEmpty()) {
				// This read runs synchronously on the calling thread, here the main thread.
				YJDataFetch.getInstance().browseAlbum();
			}
			// The fragment is added only on first creation. After a recreation the fragment
			// manager restores the existing fragment, and adding another would stack a duplicate.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new SDCardMediaFolderPreviewFragment())
						.commit();
			}
			return;
		}
		setContentView(R.layout.sd_card_media_folder);
		findCommonView();
		title.setText("选择相册");
		btn_pre.setOnClickListener(this);
		btn_next.setVisibility(View.GONE);
		emptyView = (TextView) findViewById(R.id.media_folder_empty);
		media_gv = (GridView) findViewById(R.id.media_gv);
		adapter = new FolderAdapter();
		media_gv.setAdapter(adapter);
		media_gv.setOnItemClickListener(this);
		mImageFetcher.setLoadingImage(R.drawable.fl_image_browse_empty_photo);
		mImageFetcher.setImageSize(getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size));

		// showFolders runs before scanAlbum sets scanning. If the cached list is empty, the empty
		// text therefore shows until the scan's own refresh runs.
		showFolders();
		scanAlbum();
		requestReadPermissionIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Lets image tasks run again and redraws the cells so their covers reload.
			mImageFetcher.setExitTasksEarly(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			// While paused, tasks that have not started skip their work, and the disk cache is
			// trimmed in the background.
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pre) {
			closeActivity();
			// This exit animation is the reverse of the forward slide used in onItemClick.
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SDCardMediaFolderCountActivity.class);
		// Valid because getItem and the adapter both read folders at the same position.
		intent.putExtra(EXTRA_FOLDER, folders.get(position).name);
		intentTo(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	/**
	 * 选好的图片（预览页发往 PartnerImageAddActivity）交给已经打开的那个界面的 onNewIntent，
	 * 同时关掉它上面的选图界面
	 */
	@Override
	public void startActivity(Intent intent) {
		// Only explicit intents carry a component. Implicit ones pass through unchanged.
		if (intent.getComponent() != null
				&& PartnerImageAddActivity.class.getName().equals(
						intent.getComponent().getClassName())) {
			// CLEAR_TOP removes the activities above the existing PartnerImageAddActivity in the
			// task. SINGLE_TOP then delivers the intent to that instance's onNewIntent instead of
			// creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		super.startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults may be empty if the request was interrupted. Only one permission is
		// requested, so only index 0 is checked.
		if (requestCode == REQUEST_READ_IMAGES && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			scanAlbum();
		}
	}

	private void requestReadPermissionIfNeeded() {
		// Before API 23 permissions are granted at install time, so there is nothing to ask.
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		// From API 33 images need READ_MEDIA_IMAGES. Older versions use READ_EXTERNAL_STORAGE.
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, REQUEST_READ_IMAGES);
		}
	}

	/**
	 * 后台重新读取媒体库里的图片，读完刷新文件夹列表
	 */
	private void scanAlbum() {
		// scanning is read and written only on the main thread, so this check is not racing the
		// worker.
		if (scanning) {
			return;
		}
		scanning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				YJDataFetch.getInstance().browseAlbum();
				// Returns to the main thread, because folders, the adapter and the views must only
				// be touched there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// scanning is cleared even when the activity is finishing, so the flag
						// never stays stuck.
						scanning = false;
						if (!isFinishing()) {
							showFolders();
						}
					}
				});
			}
		}, "album-scan").start();
	}

	/**
	 * 按文件夹归类 AppSingleton.listFileImgAll（保持原顺序，第一张作封面）
	 */
	private void showFolders() {
		Map<String, Folder> map = new LinkedHashMap<String, Folder>();
		// Iterates a copy, so the loop works on a fixed snapshot of the shared list.
		for (FileModel model : new ArrayList<FileModel>(AppSingleton.listFileImgAll)) {
			// Entries without a path are neither grouped nor counted.
			if (model == null || model.getfile_path() == null) {
				continue;
			}
			// A missing folder name is grouped under the empty string.
			String name = model.getfile_name() == null ? "" : model.getfile_name();
			// LinkedHashMap keeps the order in which folders are first seen. Because the scan
			// sorts newest first, each cover is that folder's newest image. Example: A/1, B/2, A/3
			// gives A with 2 images and cover A/1, then B with 1 image.
			Folder folder = map.get(name);
			if (folder == null) {
				folder = new Folder(name, model.getfile_path());
				map.put(name, folder);
			}
			folder.count++;
		}
		folders.clear();
		folders.addAll(map.values());
		adapter.notifyDataSetChanged();
		// The empty text appears only when there are no folders and no scan is pending.
		emptyView.setVisibility(folders.isEmpty() && !scanning ? View.VISIBLE : View.GONE);
	}

	/**
	 * One grid entry: the folder name used as the grouping key, the path of its first listed
	 * image, and its image count.
	 */
	private static class Folder {
		final String name;
		final String coverPath;
		int count;

		Folder(String name, String coverPath) {
			this.name = name;
			this.coverPath = coverPath;
		}
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as IDs, so the IDs are not stable across rebuilds.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates and tags a holder only for a new cell. Recycled cells reuse their tagged
			// holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(SDCardMediaFolderCountActivity.this)
						.inflate(R.layout.sd_card_media_folder_item, parent, false);
				holder = new Holder();
				holder.folder_thumb = (ImageView) convertView.findViewById(R.id.folder_thumb);
				holder.folder_name = (TextView) convertView.findViewById(R.id.folder_name);
				holder.media_files_count = (TextView) convertView
						.findViewById(R.id.media_files_count);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Folder folder = folders.get(position);
			holder.folder_name.setText(folder.name);
			holder.media_files_count.setText(folder.count + "张");
			// A recycled cell gets the new cover, and the worker drops any late result for the
			// cover the cell showed before.
			mImageFetcher.loadImage(folder.coverPath, holder.folder_thumb);
			return convertView;
		}
	}

	private static class Holder {
		ImageView folder_thumb;
		TextView folder_name;
		TextView media_files_count;
	}
}
