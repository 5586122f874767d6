/*
 * Feeds the contacts list: row 0 is a search box, and each later row shows userList[position - 1]
 * with avatar, name, signature and a badge. The list is the activity's own userList, so the
 * adapter reflects each rebuild by setData. Searching, or clearing a search, closes the activity
 * and starts a new one with the same mode extra and, for a search, the keyword.
 */
package com.ixvavo.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixvavo.R;
import com.ixvavo.model.UserModel;
import com.yj.common.QiniuUtil;
import com.yj.util.ImageLoadUtil;

import java.util.List;

public class SettingMyContactsAdapter extends BaseAdapter{
	
	/**
	 * Typed as the activity, not a plain Context, because the search row calls its closeActivity,
	 * intentTo, setKeywords, setParams and getByCodeAndService.
	 */
	SettingMyContactsActivity mcontext;
	private List<UserModel> userList;
	/**
	 * Shown in the search box; the activity sets it in setData before each redraw.
	 */
	private String keywords;
	
	public SettingMyContactsAdapter(SettingMyContactsActivity context, List<UserModel> userList){
		mcontext = context;
		this.userList = userList;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		// One extra row for the search box at position 0.
		return userList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (position == 0){
			v = thumbsView();
		}else{
			v = LayoutInflater.from(mcontext).inflate(R.layout.setting_mycontacts_list_item, null);
			HolderG holder = new HolderG();
			holder.itemImage = (ImageView) v.findViewById(R.id.imgUser);
			holder.itemName = (TextView) v.findViewById(R.id.userName);
			holder.itemSign = (TextView) v.findViewById(R.id.userSign);
			holder.isguide = (ImageView) v.findViewById(R.id.isguide);
			v.setTag(holder);
			holder.itemName.setText(userList.get(position-1).getU_name());
			holder.itemSign.setText(userList.get(position-1).getU_signature());
			int img_wh = mcontext.getResources().getDimensionPixelSize(R.dimen.travel_user_ico);
			String image_url;
				// When avatar_path_qn equals the empty string, the URL is built from u_avatar_path
				// and the pixel size; otherwise QiniuUtil builds it with that size as both width
				// and height.
				if ("".equals(userList.get(position - 1).getU_avatar_path_qn())){
					image_url = "http://api.app.example/image/view/avatar/"+userList.get(position-1).getU_avatar_path() + "/" + img_wh;
				}else{
					image_url = QiniuUtil.getImageUrl(userList.get(position-1).getU_avatar_path_qn(), img_wh, img_wh);
				}
			ImageLoadUtil.loadImage(image_url, holder.itemImage, R.drawable.avatar_default);
			
			// The badge shows only when isguide is exactly "1".
			if ("1".equals(userList.get(position - 1).getIsguide())){
				holder.isguide.setVisibility(View.VISIBLE);
			}else{
				holder.isguide.setVisibility(View.GONE);
			}
		}
		return v;
	}
	@SuppressLint("InflateParams")
	public View thumbsView(){
		View view = LayoutInflater.from(mcontext).inflate(R.layout.group_search_title, null);
		final EditText searchText = (EditText) view.findViewById(R.id.searchText);
		searchText.setText(getKeywords());
		searchText.setHint("搜索联系人");
		final ImageView searchImage = (ImageView) view.findViewById(R.id.searchgroupbtn);
		searchText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search runs on the search action, or on IME_NULL when a KeyEvent comes with it.
				if(actionId == EditorInfo.IME_ACTION_SEARCH
						|| (actionId == EditorInfo.IME_NULL
						&& event != null)){
					InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
					View focusView = mcontext.getCurrentFocus();
					if (focusView != null) {
						imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// Searching with blank text reopens the activity without a keyword, in the
					// same mode.
					if ("".equals(searchText.getText().toString().trim())){
						
						mcontext.closeActivity();
						Intent TravelAddIntent=new Intent();
						TravelAddIntent.setClass(mcontext, SettingMyContactsActivity.class);
						TravelAddIntent.putExtra(SettingMyContactsActivity.EXTRA_KEY_TYPE, mcontext.getIntent().getStringExtra(SettingMyContactsActivity.EXTRA_KEY_TYPE));
						mcontext.intentTo(TravelAddIntent);
					}else{
						// A new instance is opened with the keyword, in the same mode. The keyword is also set on
						// this closing instance and its list is reloaded.
						mcontext.closeActivity();
						Intent SettingMyContacts=new Intent();
						SettingMyContacts.setClass(mcontext, SettingMyContactsActivity.class);
						SettingMyContacts.putExtra(SettingMyContactsActivity.EXTRA_KEY_TYPE, mcontext.getIntent().getStringExtra(SettingMyContactsActivity.EXTRA_KEY_TYPE));
						SettingMyContacts.putExtra("keyword", searchText.getText().toString().trim());
						mcontext.intentTo(SettingMyContacts);
						mcontext.setKeywords(searchText.getText().toString().trim());
						mcontext.setParams();
						mcontext.getByCodeAndService();
					}
				}
				// Returning false leaves the action unconsumed.
				return false;
			}
		});
		// With a non-empty keyword the icon becomes a delete button that reopens the activity
		// without the keyword; otherwise it shows the search icon and takes no clicks. A null
		// keyword reaches the else branch: "".equals(null) is false, so the null check decides.
		if (!"".equals(getKeywords()) && getKeywords() != null){
			searchImage.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.delete));
			searchImage.setClickable(true);
			searchImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mcontext.closeActivity();
					Intent TravelAddIntent=new Intent();
					TravelAddIntent.setClass(mcontext, SettingMyContactsActivity.class);
					TravelAddIntent.putExtra(SettingMyContactsActivity.EXTRA_KEY_TYPE, mcontext.getIntent().getStringExtra(SettingMyContactsActivity.EXTRA_KEY_TYPE));
					mcontext.intentTo(TravelAddIntent);
				}
			});
		}else{
			searchImage.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.search));
			searchImage.setClickable(false);
		}
		
		return view;
	}
	/**
	 * Holds the four views of a contact row and is set as the row's tag.
	 */
	static class HolderG{
		ImageView itemImage;
		TextView itemName;
		TextView itemSign;
		ImageView isguide;
	}
}
