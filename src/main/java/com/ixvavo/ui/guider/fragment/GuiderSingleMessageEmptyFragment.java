/*
 * Shows the empty-messages placeholder on a guide's profile; tapping its text asks the host
 * activity, if it implements EditTextDo, to focus its message input, and does nothing otherwise.
 */
package com.ixvavo.ui.guider.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavo.R;
import com.ixvavo.ui.common.interfaces.EditTextDo;

/**
 * 向导主页“留言”为空时的提示；点击提示把焦点交给界面的留言输入框（EditTextDo.getFocus）。
 */
public class GuiderSingleMessageEmptyFragment extends Fragment implements View.OnClickListener {

	public GuiderSingleMessageEmptyFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.guider_sinlge_message_empty, container, false);
		// Only the text view gets the listener, so taps elsewhere in the placeholder are ignored.
		v.findViewById(R.id.guider_sinlge_message_empty_text).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (getActivity() instanceof EditTextDo) {
			((EditTextDo) getActivity()).getFocus();
		}
	}

}
