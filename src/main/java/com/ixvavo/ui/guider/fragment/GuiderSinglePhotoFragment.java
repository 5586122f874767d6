/*
 * Shows a guide's photos in a PhotosLinearLayout and forwards paging and scroll events to it. The
 * photo list, handler and parent layout come through the constructor. After recreation, the photo
 * list is taken from the hosting GuiderSingleActivity instead. onCreateView gives the layout its
 * images and parent before asking it to load more.
 */
package com.ixvavo.ui.guider.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvavo.R;
import com.ixvavo.model.CommentPhotoModel;
import com.ixvavo.ui.common.interfaces.impl.factory.CommonCommentFactory;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.yj.widget.PhotosLinearLayout;

import java.util.ArrayList;

/**
 * PhotosLinearLayout 照片显示层
 */
public class GuiderSinglePhotoFragment extends Fragment {

	FragmentManager fm;
	LayoutInflater inflater;
	/**
	 * 显示照片的容器
	 */
	PhotosLinearLayout guider_photos_msv;

	public static final String PHOTOS_SIGN = "PhotoList";

	ArrayList<CommentPhotoModel> photos;

	public GuiderSinglePhotoFragment() {

	}

	public GuiderSinglePhotoFragment(ArrayList<CommentPhotoModel> photos, Handler handler, FrameLayout fl) {
		this.handler = handler;
		this.fl = fl;
		this.photos = photos;
	}

	Handler handler;
	FrameLayout fl;

	/**
	 * 创建照片容器,设置照片数据和父视图并加载照片
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a GuiderSingleActivity.
		if (savedInstanceState != null && photos == null && getActivity() != null) {
			GuiderSingleActivity gsa = (GuiderSingleActivity) getActivity();
			photos = gsa.getPhotoList();
		}
		guider_photos_msv = (PhotosLinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.guider_photo, container, false);
		// Images and the parent view are set before loadMoreImages, which works on them.
		guider_photos_msv.setImages(photos, handler);
		guider_photos_msv.setFatherView(fl);

		guider_photos_msv.loadMoreImages();
		CommonCommentFactory.setFrom(1);
		return guider_photos_msv;
	}


	/**
	 * Only valid after onCreateView, since the photo layout is created there.
	 */
	public void setPhotoInfo(ArrayList<CommentPhotoModel> photos) {
		guider_photos_msv.LoadMoreImage(photos);
	}

	/**
	 * Passes the scroll position to the layout, which decides which photos to show.
	 */
	public void onStopScroll(int y) {
		guider_photos_msv.checkVisibility(y);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the activity's shared static page counter to 1 when this fragment is destroyed.
		GuiderSingleActivity.PHOTO_PAGE = 1;
	}

}
