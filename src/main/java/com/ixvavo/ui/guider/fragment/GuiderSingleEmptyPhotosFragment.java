/*
 * Shows the empty-photos placeholder on a guide's profile in one of two modes chosen by the user
 * string. With "self" it shows upload prompts and a visible bottom button that calls toUpPhoto on
 * the host activity. Any other value, null included, shows the visitor texts and hides the button.
 * The mode is kept across recreation through the saved instance state.
 */
package com.ixvavo.ui.guider.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.ui.guider.interfaces.UpPhoto;

/**
 * 向导主页“照片”为空时的提示。user 为 "self"（看自己）时提示上传并给出上传按钮
 * （交给实现 UpPhoto 的界面），为 "other" 时只提示对方还没有照片。
 */
public class GuiderSingleEmptyPhotosFragment extends Fragment implements View.OnClickListener {

	private static final String USER_SIGN = "user";

	String user;

	public GuiderSingleEmptyPhotosFragment() {

	}

	public GuiderSingleEmptyPhotosFragment(String user) {
		this.user = user;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is read only when no value came through the constructor; after recreation
		// through the no-argument constructor user is null, so the saved value restores the mode.
		if (savedInstanceState != null && user == null) {
			user = savedInstanceState.getString(USER_SIGN);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.guider_photos_empty, container, false);
		TextView title = (TextView) v.findViewById(R.id.guider_paoto_empty_title);
		TextView text1 = (TextView) v.findViewById(R.id.guider_paoto_empty_text1);
		TextView text2 = (TextView) v.findViewById(R.id.guider_paoto_empty_text2);
		TextView bottom = (TextView) v.findViewById(R.id.guider_photos_empty_bottom);
		if ("self".equals(user)) {
			title.setText("你还没有上传照片");
			text1.setText("上传几张旅途中的照片");
			text2.setText("让游客更了解你");
			bottom.setVisibility(View.VISIBLE);
			bottom.setOnClickListener(this);
		} else {
			title.setText("TA还没有上传照片");
			text1.setText("可以先看看TA的介绍");
			text2.setText("或者给TA留言");
			bottom.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// The type check makes the tap do nothing in a host that does not implement UpPhoto,
		// instead of failing on the cast.
		if (v.getId() == R.id.guider_photos_empty_bottom && getActivity() instanceof UpPhoto) {
			((UpPhoto) getActivity()).toUpPhoto();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(USER_SIGN, user);
	}

}
