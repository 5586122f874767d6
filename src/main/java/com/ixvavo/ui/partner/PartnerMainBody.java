/*
 * Hosts one of two fragments in the partner_body_main_body frame and picks which one on each
 * resume. If the intent carries a uId, it goes straight to PartnerShowFragment in show mode.
 * Otherwise it compares the logged-in id with the cached "my_id" and, when they differ, asks the
 * server: code 1 swaps in PartnerMainFragment to register, and code 0 stores the call count and
 * shows PartnerShowFragment. An overlay (progress, share prompt, no-more, none) is tracked in
 * showB, which the fragments can read or set. A GestureDetector sees every touch so that flings
 * reach PartnerMainFragment.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.PartnerInfo;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UMShareUtils;
import com.yj.util.UnitCaseChangeUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类作为一个Frame Layout的壳，其中的主体内容是由另一个Fragment替换而成的
 * 
 * 主要包括的Fragment为 PartnerShowFragment PartnerMainFragment
 * 
 * 进入本界面的方式有两种
 * 
 * (1)带有uId进入；（这种情况下，显示返回按钮，隐藏下一步按钮） （2）不带uId进入；
 * （下一步按钮，显示了来电个数，点击进入 我的邀约搭档列表界面）
 * 
 *
 */
public class PartnerMainBody extends BaseActivity implements View.OnClickListener,
GestureDetector.OnGestureListener{
	FrameLayout partner_body_main_body;
	LinearLayout parter_show_finish;

	ProgressBar partner_show_prograss;
	ImageView partner_show_finish_iv;
	TextView partner_show_finish_info;

	GestureDetector gd;

	/**
	 * Taken from the "uId" extra; when it is non-null, is_show becomes true.
	 */
	String uId;
	/**
	 * True when opened with a uId: the title shows a back arrow, the next button is hidden and
	 * every resume shows the partner fragment.
	 */
	boolean is_show = false;
	boolean first = true;
	/**
	 * Set by changeFragment() before getMyPartnerInfo sends it as "uId", so that order must hold.
	 */
	String myId = null;
	/**
	 * Static, so it lives across activity instances; set when the share icon is tapped, and read
	 * by onResume to resume the share on return.
	 */
	public static boolean waitShared = false;

	public enum ShowBarrier {
		progressBar, toShared, noMore, none
	}

	/**
	 * Records which overlay is showing; setBarrier changes only this field and leaves the views
	 * untouched.
	 */
	ShowBarrier showB = ShowBarrier.none;

	/**
	 * Login id from the last resume that rebuilt the fragment; a later resume with the same id
	 * returns early, so nothing is reloaded.
	 */
	String lastId = null;

	public enum ShowFragment {
		none, partner, register
	}

	/**
	 * Stops changeFragment(int) from replacing a fragment with the same kind; onResume resets it
	 * to none to force a rebuild when the login changes.
	 */
	ShowFragment fragmentShow = ShowFragment.none;

	/**
	 * When set from outside, the next onResume only clears it and skips the reload.
	 */
	boolean isRegisterInfo = false;

	Fragment fragment;
	
	/**
	 * Shared by every getMyPartnerInfo call; each put("uId") overwrites the previous value.
	 */
	RequestParams p = BaseRequestParams.getRequestParams();
	
	/**
	 * Kept on the activity so the success callback in toRegister can save the path it sent.
	 */
	String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_main_body);
		gd = new GestureDetector(this, this);
		// Reads the intent first, because is_show decides the title layout later.
		getDataFromIntent();
		findViews();
		// Views must be found before this; the overlay starts in the progress state until a
		// fragment or a server reply chooses another.
		showPrograssBar();
		initView();
	}
	
	private void initView(){
		partner_show_finish_iv.setOnClickListener(this);
		// btn_next and btn_pre are filled in by findCommonView, so findViews must run before this.
		btn_next.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
	}

	private void findViews() {
		findCommonView();
		partner_body_main_body = (FrameLayout) findViewById(R.id.partner_body_main_body);
		parter_show_finish = (LinearLayout) findViewById(R.id.parter_show_finish);
		partner_show_finish_info = (TextView) findViewById(R.id.partner_show_finish_info);
		partner_show_finish_iv = (ImageView) findViewById(R.id.partner_show_finish_iv);
		partner_show_prograss = (ProgressBar) findViewById(R.id.partner_show_prograss);
	}
	
	/**
	 * Runs after every fragment change: the register fragment hides the title bar, and otherwise
	 * the bar is translucent and laid out by mode.
	 */
	private void initTitle() {
		if(fragmentShow==ShowFragment.register){
			title_framelayout.setVisibility(View.GONE);
		}else{
			title_framelayout.setBackgroundColor(getResources().getColor(R.color.common_translucence_title));
			title_framelayout.setVisibility(View.VISIBLE);
			if(is_show){
				Drawable d= getResources().getDrawable(R.drawable.nav_back);
				d.setBounds(0, 0,
                        d.getMinimumWidth(), d.getMinimumHeight());
				btn_pre.setCompoundDrawables(d, null, null, null);
				btn_pre.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the button's space, so the title does not shift.
				btn_next.setVisibility(View.INVISIBLE);
			}else{
				btn_pre.setVisibility(View.GONE);
				title.setText("约伴");
				// Default mode turns the next button into a 30dp square with the call-count
				// background; changeBtnNext later writes the count into it.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UnitCaseChangeUtil.dip2px(this, 30), UnitCaseChangeUtil.dip2px(this, 30));
				btn_next.setGravity(Gravity.CENTER);
				btn_next.setLayoutParams(p);
				btn_next.setBackground(getResources().getDrawable(R.drawable.partner_main_body_laidian));
			}
		}
	}

	private void getDataFromIntent() {

		Intent intent = getIntent();

		uId = intent.getStringExtra("uId");
		intent.getStringExtra("uName");
		
		
		if (uId != null) {
			is_show = true;
		}
	}

	public boolean isRegisterInfo() {
		return isRegisterInfo;
	}

	public void setRegisterInfo(boolean isRegisterInfo) {
		this.isRegisterInfo = isRegisterInfo;
	}

	
	/**
	 * 回到页面时，
	 * 
	 * 1.等待分享并回到当前页面时，继续分享
	 * 
	 * 2.如果是用于展示搭档 直接切换到搭档秀界面
	 * 
	 * 3.如果刚刚登记过资料，只清除该标记
	 * 
	 * 4.如果登录的用户未变，则不重新获取信息
	 * 
	 * 5.否则根据登录用户的id切换Fragment
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Returning from a share started by the share icon: resume it on the partner fragment
		// instead of reloading.
		if(UMShareUtils.Tigershare==1&&waitShared){
			//需要分享，又回到当前页面
			UMShareUtils.Tigershare = 2;
			if(fragment instanceof PartnerShowFragment){
				((PartnerShowFragment) fragment).ShareToFriend();
			}
		}else{
			if (is_show) {
				changeFragment(1);
			} else {
				if (isRegisterInfo) {
					isRegisterInfo = false;
				} else {
					// The same user as the last rebuild: keep the current fragment and make no
					// request.
					if (lastId != null) {
						if (lastId.equals(SharedPreferenesManager
								.getCurrentLogin().getU_id())) {
							return;
						}
					}
					lastId = SharedPreferenesManager.getCurrentLogin()
							.getU_id();
					// Clearing the record lets changeFragment(int) replace even a fragment of the
					// same kind for the new user.
					fragmentShow = ShowFragment.none;
					changeFragment();
				}
	
			}
		}

	}
	
	
	private void changeFragment() {

		myId = SharedPreferenesManager.getCurrentLogin().getU_id();
		String partnerId = PartnerInfo.getPartnerInfo("my_id", this);

		// An empty id means no user is logged in: the count shows "0" and the partner fragment
		// opens without a request.
		if (myId.equals("")) {
			// 不存在该用户
			btn_next.setText("0");
			changeFragment(1);
		} else if (partnerId.equals(myId)) {
			changeFragment(1);
		} else {
			getMyPartnerInfo();
		}
	}
	
	
	/**
	 * 动态生成相应的fragment
	 * */
	public void changeFragment(int index) {
		if (index == 1) {
			if(fragmentShow!=ShowFragment.partner){
				showPartner();
				fragmentShow = ShowFragment.partner;
			}
		} else {
			if(fragmentShow!=ShowFragment.register){
				showRegister();
				fragmentShow = ShowFragment.register;
			}
		}
		
		initTitle();
	}
	
	private void showRegister() {
		fragment = PartnerMainFragment.getInstance();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.partner_body_main_body, fragment);
		// commitAllowingStateLoss lets the replace run from a network callback even after state is
		// saved, at the cost of the transaction possibly not being restored.
		ft.commitAllowingStateLoss();
	}
	private void showPartner() {
		fragment = PartnerShowFragment.getInstance(is_show, uId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.partner_body_main_body, fragment);
		ft.commitAllowingStateLoss();
	}

	
	/**
	 * 获取自己的相关信息
	 * */
	private void getMyPartnerInfo() {
		
		p.put("uId", myId);
		HttpCacheUtil.getDatafromUrl("https://api.partner-app.example/api/partner_new/getyuebaninfo", p,
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						// The overlay turns to the progress state when the request starts; the
						// handlers below move it on.
						showPrograssBar();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {

						try {
							int code = jsonObject.getInt("code");
							if (code == 1) {
								// 当前用户没有登记过 跳转到登记页面
								toRegister();
							} else if (code == 0) {
								// The count is cached under "laidiancount" as well as shown on the
								// next button.
								String laidianCount = jsonObject.getJSONObject(
										"data").getString("laidian_count");
								PartnerInfo.setPartnerInfo("laidiancount",
										laidianCount, PartnerMainBody.this);
								changeBtnNext(laidianCount);
								changeFragment(1);
							} else {
								// Any code other than 0 or 1 just hides the overlay and leaves the
								// current fragment in place.
								showNone();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Each failure overload toasts the exception message and hides the
						// overlay, so the spinner does not stay up.
						ToastUtils.show(PartnerMainBody.this,
								throwable.getMessage());
						showNone();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastUtils.show(PartnerMainBody.this,
								throwable.getMessage());
						showNone();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastUtils.show(PartnerMainBody.this,
								throwable.getMessage());
						showNone();
					}

				});
	}

	private void toRegister() {
		changeFragment(2);
	}

	/**
	 * Also sets 5dp of padding between the text and any compound drawable.
	 */
	public void changeBtnNext(String laidianCount) {
		btn_next.setText(laidianCount);
		btn_next.setCompoundDrawablePadding(UnitCaseChangeUtil.dip2px(this, 5));
	}

	public void showPrograssBar() {
		showB = ShowBarrier.progressBar;
		parter_show_finish.setVisibility(View.VISIBLE);
		partner_show_prograss.setVisibility(View.VISIBLE);
		partner_show_finish_iv.setVisibility(View.GONE);
		partner_show_finish_info.setVisibility(View.GONE);
	}

	/**
	 * 已经没有次数再去邀约搭档，显示分享的入口
	 * */
	public void showToShared() {
		showB = ShowBarrier.toShared;
		parter_show_finish.setVisibility(View.VISIBLE);
		partner_show_prograss.setVisibility(View.GONE);
		partner_show_finish_iv.setImageDrawable(getResources().getDrawable(
				R.drawable.partner_yueban_share));
		ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(UnitCaseChangeUtil.dip2px(this, 50),
				UnitCaseChangeUtil.dip2px(this, 50));
		partner_show_finish_iv.setLayoutParams(p);
		partner_show_finish_iv.setVisibility(View.VISIBLE);
		partner_show_finish_info.setText(getResources().getString(
				R.string.partner_no_times_left_share));
		partner_show_finish_info.setVisibility((View.VISIBLE));
	}

	/**
	 * Uses a 28dp sad-face icon with the no-times-left text; tapping it does nothing, since
	 * onClick acts only in the toShared state.
	 */
	public void showNoMore() {
		showB = ShowBarrier.noMore;
		parter_show_finish.setVisibility(View.VISIBLE);
		partner_show_prograss.setVisibility(View.GONE);
		ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(UnitCaseChangeUtil.dip2px(this, 28),
				UnitCaseChangeUtil.dip2px(this, 28));
		partner_show_finish_iv.setLayoutParams(p);
		partner_show_finish_iv.setImageDrawable(getResources().getDrawable(
				R.drawable.face_sad));
		partner_show_finish_iv.setVisibility(View.VISIBLE);
		partner_show_finish_info.setText(getResources().getString(
				R.string.partner_no_times_left));
		partner_show_finish_info.setVisibility((View.VISIBLE));
	}

	public void showNone() {
		showB = ShowBarrier.none;
		// Hides the whole overlay container; the child views keep whatever state they last had.
		parter_show_finish.setVisibility(View.GONE);
	}

	/**
	 * 获取当前的展示状态 取值范围为 progressBar, toShared, noMore, none
	 * */
	public ShowBarrier getShowBarrier() {
		return showB;
	}

	/**
	 * 设置相关的值 取值范围为 progressBar, toShared, noMore, none
	 * */
	public void setBarrier(ShowBarrier showB) {
		this.showB = showB;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pre:
			// In show mode the back button closes the screen; otherwise it only sends users who
			// are not registered to login.
			if(is_show){
				finish();
			}else{
				if(!PraiseAndCommonUtil.isRegister()){
					PraiseAndCommonUtil.toLogin(this);
				}
			}
			break;
		case R.id.btn_next:
			// Only registered users open the list of partners who called; the rest go to login.
			if(PraiseAndCommonUtil.isRegister()){
				Intent intent = new Intent(this,MyPartnerListActivity.class);
				intentTo(intent);
			}else{
				PraiseAndCommonUtil.toLogin(this);
			}
			break;
		case R.id.partner_show_finish_iv:
			
			// The icon acts only in the share state and only while the partner fragment is
			// current.
			if(getShowBarrier()==ShowBarrier.toShared){
				if(fragment instanceof PartnerShowFragment){
					waitShared = true;
					String imageurl;
					// A missing or empty avatar path gives an empty image URL; otherwise the path
					// is turned into a full URL.
					if (SharedPreferenesManager.getCurrentLogin().getU_avatar_path_qn() == null || "".equals(SharedPreferenesManager.getCurrentLogin().getU_avatar_path_qn())) {
						imageurl = "";
					} else {
						imageurl = QiniuUtil.getImageUrl(SharedPreferenesManager.getCurrentLogin().getU_avatar_path_qn());
					}
					UMShareUtils.Tigershare = 2;
					String shareTitle = "漫游家——最好玩的旅行约伴社区,有仇报仇,有冤报冤,戳进来用雷劈我";
					UMShareUtils.share(((PartnerShowFragment) fragment),
							shareTitle,
							shareTitle,
							"http://wap.partner-app.example/wap/fenxiang/topicview?uid="
									+ SharedPreferenesManager.getCurrentLogin().getU_id(),
									imageurl,
							R.drawable.ic_launcher);
					
				}
			}
			
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 当前界面呈现为PartnerMainFragment的画面时，把纵向滑动的距离交给它处理
	 * */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if(fragmentShow==ShowFragment.register){
			if(fragment instanceof PartnerMainFragment){
				PartnerMainFragment pmf = (PartnerMainFragment) fragment;
				// Positive means the finger moved down the screen: a fling from raw y 800 to 300
				// gives -500.
				float deltaY = e2.getRawY()-e1.getRawY();
				pmf.tryToRegister(deltaY);
			}
		}
		// Returning false leaves the fling unconsumed.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the detector before the children, so flings are caught even over
		// child views; an event the detector reports as handled is dropped and not dispatched.
		if (gd != null) {
			if (gd.onTouchEvent(ev))
				return false;
		}
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Posts the registration with fresh params, separate from the shared p field. Code 0 saves the
	 * avatar path under "avatar_path_qn" and reruns getMyPartnerInfo, which then decides the
	 * fragment again. Any other code is shown as a toast.
	 */
	public void toRegister(String uId, String birthdayFormat, String sex, String imgPath) {
		this.imgPath = imgPath;
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId", uId);
		p.put("pBirthday", birthdayFormat);
		p.put("pSex", sex);
		p.put("u_avatar_path_qn", imgPath);
		HttpCacheUtil.getDatafromUrl(
				"https://api.partner-app.example/api/partner_new/register21", p,
				new FirstCacheHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("code");						
							if (code == 0) {
								SharedPreferenesManager.saveVlaueByKey("avatar_path_qn", PartnerMainBody.this.imgPath);
								getMyPartnerInfo();
							} else {
								ToastUtils.show(PartnerMainBody.this,
										code+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.show(PartnerMainBody.this,
									"JSONException");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ToastUtils.show(PartnerMainBody.this,
								throwable.getMessage());
						showNone();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastUtils.show(PartnerMainBody.this,
								throwable.getMessage());
						showNone();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastUtils.show(PartnerMainBody.this,
								throwable.getMessage());
						showNone();
					}
				});
	}
	
	
}
