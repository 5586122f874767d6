/*
 * Shows the comment thread for one item, whose id comes from the "gupId" intent extra, and lets
 * the user post comments or replies, with an emoticon panel as an alternative to the keyboard.
 * onCreate binds the views, reads the intent, adds the emoticon fragment and wires the listeners,
 * but the adapter is only built in doInViewComplete. The adapter then calls back into this
 * activity: getFocus and reply drive the input box, and isComplete, toComplete and isLoading drive
 * the list and the progress popup. The replyuid and isRefersh fields carry state between those
 * callbacks and the user's actions.
 */
package com.ixvavo.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavo.R;
import com.ixvavo.ui.common.adapter.CommonCommentAdapter;
import com.ixvavo.ui.common.interfaces.EditTextDo;
import com.ixvavo.ui.common.interfaces.impl.factory.CommonCommentFactory;
import com.ixvavo.ui.guider.interfaces.LoadComplete;
import com.ixvavo.ui.guider.interfaces.RefershComplete;
import com.yj.chat.UtilFuncs;
import com.yj.chat.ui.ExpressCallBack;
import com.yj.chat.ui.ExpressFragment;
import com.yj.common.ExpressionUtil;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.NetworkUtils;
import com.yj.util.ToastUtils;

import me.maxwin.view.XListView;

public class CommonCommentActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		EditTextDo, ExpressCallBack, View.OnTouchListener ,RefershComplete ,LoadComplete ,XListView.IXListViewListener{
	public static final String EXTRA_PHOTO_MODEL = "photoModel";
	private XListView common_comment_lv;
	private CheckBox common_comment_face;
	private EditText common_comment_et;
	private TextView common_comment_send;
	private FrameLayout exp_container;
	private CommonCommentAdapter adapter;
	public static final String EXTRA_FROM = "from";
	/**
	 * Possible values of the EXTRA_FROM extra; getDataFromIntent falls back to EXTRA_FROM_GUIDER
	 * when the extra is missing.
	 */
	public static final int EXTRA_FROM_GUIDER = 1;
	public static final int EXTRA_FROM_GROUP = 2;
	LinearLayout common_comment_root;
	
	String gupId;
	int from ;
	/**
	 * Empty means the next send is a top-level comment; otherwise it holds the uid being replied
	 * to. reply sets it and a successful sendComment clears it.
	 */
	String replyuid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_comment);
		findViews();
		init();
	}

	private void findViews() {
		findCommonView();
		common_comment_lv = (XListView) findViewById(R.id.common_comment_lv);
		common_comment_face = (CheckBox) findViewById(R.id.common_comment_face);
		common_comment_et = (EditText) findViewById(R.id.common_comment_et);
		common_comment_send = (TextView) findViewById(R.id.common_comment_send);
		exp_container = (FrameLayout) findViewById(R.id.exp_container1);
		common_comment_root =  (LinearLayout) findViewById(R.id.common_comment_root);
	}

	/**
	 * getDataFromIntent runs here so gupId and from are set before doInViewComplete builds the
	 * adapter with them.
	 */
	private void init() {
		title.setText(getResources().getString(R.string.common_comment_title));
		title_framelayout.setBackgroundColor(getResources().getColor(R.color.common_translucence_title));
		initListView();
		getDataFromIntent();
		initBottomFragment();
		btn_pre.setOnClickListener(this);
		common_comment_face.setOnCheckedChangeListener(this);
		common_comment_send.setOnClickListener(this);
		common_comment_et.setOnTouchListener(this);
	}
	@Override
	public void doInViewComplete() {
		// When offline the adapter is still attached but initList is not called, so the list stays
		// empty and no progress popup is shown. Online, the popup shown here is later dismissed
		// through toComplete.
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.show(this, "网络不可用");
			initAdapter();
		} else {
			showPrograssBarPop(common_comment_root);
			initData();
		}
	}

	private void initListView() {
		common_comment_lv.setXListViewListener(this);
	}

	private void initBottomFragment() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.exp_container1, ExpressFragment.getInstance(this))
				.commit();
	}

	private void initData() {
		initAdapter();
		adapter.initList();
	}

	private void initAdapter() {
		// The adapter is created at most once; later calls keep the existing one, so its loaded
		// pages are not lost.
		if (adapter == null) {
			adapter = new CommonCommentAdapter(this, this, mCache, mImageGetter,gupId,from,this,common_comment_root);
			common_comment_lv.setAdapter(adapter);
		}
	}
	private int getDataFromIntent(){
		Intent intent = getIntent();
		gupId = intent.getStringExtra("gupId");
		from = intent.getIntExtra(EXTRA_FROM, EXTRA_FROM_GUIDER);
		// Also stored statically in CommonCommentFactory, so this must run before any adapter work
		// that depends on the source.
		CommonCommentFactory.setFrom(from);
		return from;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_comment_send:
			// The emoticon panel and keyboard are closed before the text is read and sent.
			hideExpressPanel();
			hideKeywordMethod();
			sendComment();
			break;
		case R.id.btn_pre:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendComment() {
		String text = UtilFuncs.convertExpressionToLabel(common_comment_et);
		// The empty-text message differs depending on whether a reply target is set, e.g. replyuid
		// "" gives the comment message and any other value gives the reply message.
		if (text.length() <= 0) {
			if ("".equals(replyuid)) {
				Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "回复不能为空", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Offline, nothing was loaded for the comment to go to, so it is kept in the box.
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.show(this, "网络不可用");
			return;
		}
		adapter.addComment(text,replyuid);
		// Only after a send is handed to the adapter are the box cleared and the reply target
		// reset.
		common_comment_et.setText("");
		replyuid = "";
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the face box swaps the keyboard for the emoticon panel; unchecking swaps them
		// back.
		if (isChecked) {
			hideKeywordMethod();
			showExpressPanel();
		} else {
			hideExpressPanel();
			showKeywordMethod(common_comment_et);
		}
	}

	@Override
	public void getFocus() {
		common_comment_et.requestFocus();
		showKeywordMethod(common_comment_et);
	}

	@Override
	public void reply(String name,String reUid) {
		common_comment_et.setText("");
		if (reUid.equals(SharedPreferenesManager.getCurrentLogin().getU_id())) {
			replyuid = "";
			common_comment_et.setHint("请输入评论内容");
		}else{
			common_comment_et.setHint("回复 "+name+":");
			replyuid = reUid;
		}
		common_comment_et.requestFocus();
		// The text was just cleared, so this puts the cursor at position 0.
		common_comment_et.setSelection(common_comment_et.getText().length());
		showKeywordMethod(common_comment_et);
	}

	@Override
	public void onExpressClick(boolean isDelete, String imageStr) {
		// Deletion and insertion both go through ExpressionUtil with mImageGetter, so emoticons
		// are shown as images in the box.
		if (isDelete) {
			ExpressionUtil.deleteFromExpressionEt(common_comment_et,
					mImageGetter);
		} else {
			ExpressionUtil.addToExpressionEt(common_comment_et, mImageGetter,
					imageStr);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			showKeywordMethod(v);
			hideExpressPanel();
		}
		// Returning false lets the EditText still handle the touch, so it keeps getting focus and
		// cursor placement.
		return false;
	}

	private void showKeywordMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT); 
	}
	private void hideKeywordMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a window token, so nothing is done when no view has focus.
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private void hideExpressPanel() {
		exp_container.setVisibility(View.GONE);
	}

	private void showExpressPanel() {
		exp_container.setVisibility(View.VISIBLE);
	}

	/**
	 * Set only by a pull-to-refresh or load-more, so isComplete stops the list's header and footer
	 * only for those loads and not for the first load.
	 */
	boolean isRefersh = false;
	@Override
	public void isComplete() {
		if(isRefersh){
			common_comment_lv.stopRefresh();
			common_comment_lv.stopLoadMore();
			common_comment_lv.setRefreshTime("刚刚");
			isRefersh = false;
		}
	}

	@Override
	public void setRefershEnable() {
		common_comment_lv.hideFooterLine();
		common_comment_lv.setPullLoadEnable(true);
	}

	@Override
	public void setRefershDisEnable() {
		common_comment_lv.hideFooterLine();
		common_comment_lv.setPullLoadEnable(false);
	}

	@Override
	public void toComplete() {
		disMissPrograssBarBarrier();
	}

	@Override
	public void isLoading() {
		showPrograssBarPop(common_comment_root);
	}

	@Override
	public void toDefeat() {
		
	}

	@Override
	public void noPhotos() {
		
	}

	@Override
	public void onRefresh() {
		// Reloads from the first page; onLoadMore instead asks the adapter for the next page.
		adapter.refershPage();
		isRefersh = true;
	}

	@Override
	public void onLoadMore() {
		adapter.addPage();
		isRefersh = true;
	}
}
