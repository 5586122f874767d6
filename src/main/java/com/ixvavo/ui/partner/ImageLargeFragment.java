/*
 * Shows one large image on a page of an image browser. newInstance stores the address in the
 * fragment arguments and onCreate reads it back. onActivityCreated loads it with Picasso once the
 * view exists: addresses starting with "http" load from the network, and any other value is read
 * as a local file path. cancelWork, also run in onDestroy, stops a pending load and drops the
 * view.
 */
package com.ixvavo.ui.partner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavo.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * ImageLargeActivity 中的一页：显示一张大图（网络地址或本地文件路径）
 */
public class ImageLargeFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";

	/** 图片地址，以 http 开头为网络图片，否则为本地路径 **/
	private String mImageUrl;
	private ImageView mImageView;

	/**
	 * 创建一页，图片地址放在 arguments 中，Fragment 重建时仍可取回
	 */
	public static ImageLargeFragment newInstance(String imageUrl) {
		final ImageLargeFragment f = new ImageLargeFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	public ImageLargeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString(
				IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadImage();
	}

	private void loadImage() {
		// Returns when cancelWork has already dropped the view.
		if (mImageView == null) {
			return;
		}
		// A null or blank address shows the empty-photo picture and starts no request.
		if (mImageUrl == null || mImageUrl.trim().length() == 0) {
			mImageView.setImageResource(R.drawable.fl_image_browse_empty_photo);
			return;
		}
		Picasso picasso = Picasso.with(getActivity());
		RequestCreator request;
		if (mImageUrl.startsWith("http")) {
			request = picasso.load(mImageUrl);
		} else {
			request = picasso.load(new File(mImageUrl));
		}
		// 按控件大小解码，避免整张原图进内存
		request.placeholder(R.drawable.pic_default)
				.error(R.drawable.fl_image_browse_empty_photo).fit()
				.centerInside().into(mImageView);
	}

	/**
	 * 取消尚未完成的图片加载（页面被 ViewPager 销毁时调用）
	 */
	public void cancelWork() {
		// Running it twice is harmless: after the first call the view is null, so later calls do
		// nothing.
		if (mImageView != null) {
			Picasso.with(mImageView.getContext()).cancelRequest(mImageView);
			mImageView.setImageDrawable(null);
			mImageView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelWork();
	}
}
