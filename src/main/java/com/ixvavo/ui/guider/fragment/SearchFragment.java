/*
 * Shows a search box with a search icon. Tapping the icon or pressing Enter takes the box text
 * with surrounding spaces trimmed, hands it to the ToSearch callback, then hides the soft
 * keyboard. A keyword passed to the constructor fills the box when the view is created. The
 * callback is used as set, so setToSearch should run before any search can be triggered.
 */
package com.ixvavo.ui.guider.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvavo.R;
import com.ixvavo.ui.guider.interfaces.ToSearch;
import com.yj.util.StringUtil;

public class SearchFragment extends Fragment implements View.OnClickListener,View.OnKeyListener{

	private View v;
	private EditText guider_search_word_et;
	private ImageView guider_search_search_iv;
	private ToSearch toSearch;
	
	public void setToSearch(ToSearch toSearch){
		this.toSearch = toSearch;
	}
	
	public SearchFragment(){
		
	}
	
	String keyWord;
	
	/**
	 * Keeps the keyword for init, which runs later in onCreateView; the no-argument constructor
	 * leaves it unset.
	 */
	public SearchFragment(String keyWord){
		this();
		this.keyWord = keyWord;
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.guider_search_layout, container, false);
		// findViews must come first, because init attaches listeners to the views it looks up.
		findViews();
		init();
		return v;
	}
	
	private void init(){
		guider_search_search_iv.setOnClickListener(this);
		guider_search_word_et.setOnKeyListener(this);
		// Only a keyword that passes StringUtil.isNotEmpty is written into the box.
		if(StringUtil.isNotEmpty(keyWord)){
			guider_search_word_et.setText(keyWord);
		}
	}

	private void findViews() {
		guider_search_word_et = (EditText) v
				.findViewById(R.id.guider_search_word_et);
		guider_search_search_iv = (ImageView) v
				.findViewById(R.id.guider_search_search_iv);
		
	}

	@Override
	public void onClick(View v) {
		toSearch();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(guider_search_word_et.getWindowToken(), 0);
	}

	private void toSearch() {
		// Whitespace-only input reaches the callback as an empty string.
		String text = guider_search_word_et.getText().toString().trim();
		toSearch.toSearch(text);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Requiring ACTION_DOWN means one Enter press searches once, not again on key up.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			toSearch();
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(guider_search_word_et.getWindowToken(), 0);
		}
		// Returning false leaves the key event unconsumed, so default handling still sees it.
		return false;
	}

	
}
