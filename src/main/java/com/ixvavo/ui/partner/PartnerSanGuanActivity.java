/*
 * Sends the answer and the profile values received from PartnerQuestionesActivity to the server.
 * While it waits, a loading animation loops through images loading_02 to loading_04. The request
 * callback stores the parsed OutlookModel and sets getResult. The animation listener checks that
 * flag at the end of each round and, once it is set, plays one last round and then shows the
 * result texts and the start button. The share button works only after a result exists, the start
 * button opens MainActivity, and a failure shows a toast and closes the screen.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.sso.UMSsoHandler;
import com.ixvavo.R;
import com.ixvavo.model.OutlookModel;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.ConvertUtil;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UMShareUtils;
import com.yj.widget.LetterSpacingTextView;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerSanGuanActivity extends BaseActivity {
	private LetterSpacingTextView tv_po_desc;// 三观总结
	private LetterSpacingTextView po_destroy_desc;
	private ImageView img_loading;// loading
	private ImageView img_loading_des;// loading
	private LinearLayout lin_loading;// 显示
	private TextView btn_start;// please start letsgo
	private TranslateAnimation translateAnimation;
	private String answer;//答案
	private String birthday;//生日
	private String sex;//性别
	private String age;
	private String constellation;//星座
	private LinearLayout partner_sanguan_info;// 最终结果
	/**
	 * Written by the request callback and read by the animation listener and the share button; it
	 * is set only on a code 0 response.
	 */
	boolean getResult = false;//是否已经获得三观结果
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<OutlookModel>() {}.getType();
	/**
	 * Starts as an empty model and is replaced on success; setData runs only after getResult is
	 * set, so the texts shown come from the server reply.
	 */
	OutlookModel outlookModel = new OutlookModel();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.partner_sanguan_result);
		init();
	}

	private void init(){
		findCommonView();
		btn_pre.setVisibility(View.GONE);
		btn_next.setOnClickListener(this);
		btn_next.setText(getString(R.string.partner_sanguan_share));
		btn_next.setVisibility(View.VISIBLE);
		getIntentData();
		img_loading = (ImageView) findViewById(R.id.img_loading);
		img_loading_des = (ImageView) findViewById(R.id.img_loading_des);
		// The first loading round starts here, before the request is sent, so the animation runs
		// while the result is pending.
		translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.sanguan_loading);
		// Each round plays once, and its end callback starts the next round; that chain forms the
		// loop.
		translateAnimation.setRepeatCount(0);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(animationListener);
		img_loading.startAnimation(translateAnimation);
		lin_loading = (LinearLayout) findViewById(R.id.lin_loading);
		tv_po_desc = (LetterSpacingTextView) findViewById(R.id.tv_po_desc);
		po_destroy_desc = (LetterSpacingTextView) findViewById(R.id.tv_po_destory_des);
		tv_po_desc.setLetterSpacing(ConvertUtil.dip2px(this, 2.0f));
		po_destroy_desc.setLetterSpacing(ConvertUtil.dip2px(this, 2.0f));
		partner_sanguan_info = (LinearLayout) findViewById(R.id.partner_sanguan_info);
		// The result panel and the start button stay hidden until setData shows them.
		partner_sanguan_info.setVisibility(View.GONE);
		btn_start = (TextView) findViewById(R.id.btn_start);
		btn_start.setClickable(true);
		btn_start.setOnClickListener(this);
		btn_start.setVisibility(View.GONE);
		getSanguanResult();
	}
	
	private void getIntentData(){
		answer = getIntent().getStringExtra("answer");
		sex = getIntent().getStringExtra("sex");
		birthday = getIntent().getStringExtra("birthday");
		age = getIntent().getStringExtra("age");
		constellation = getIntent().getStringExtra("constellation");
	}


	/**
	 * Step counter for the loading loop: values 0 to 2 pick the next image and animation, and 3
	 * means the result is ready to show.
	 */
	private int index = 0;
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Without a result the steps run 0, 1, 2, 0 and so on. Step 0 reloads the normal
			// animation with image 02, step 1 reuses it with image 03, and step 2 loads the finish
			// animation with image 04. Once getResult is true, index jumps to 3, the chosen
			// animation still plays once, and its end calls setData. For example, if the reply
			// arrives during the second round, that round ends at step 1, shows image 03 and sets
			// index to 3; the next end shows the result.
			if (index < 3) {
				if (index == 0) {
					translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(PartnerSanGuanActivity.this, R.anim.sanguan_loading);
					translateAnimation.setRepeatCount(0);
					translateAnimation.setFillAfter(true);
					translateAnimation.setAnimationListener(animationListener);
					img_loading.setImageResource(R.drawable.loading_02);
				} 
				if(index == 1){
					img_loading.setImageResource(R.drawable.loading_03);
				}
				if(index == 2){
					//创建动画
					translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(PartnerSanGuanActivity.this, R.anim.sanguan_loading_finish);
					translateAnimation.setAnimationListener(animationListener);
					img_loading.setImageResource(R.drawable.loading_04);
				}
				//如果已经获得结果了，直接跳出循环，显示结果
				if(getResult){
					index = 3;
				}else{
					//如果没有获得结果了，先继续转圈圈
					if(index == 2){
						index = 0;
					}else{
						index ++;
					}
				}
				// The listener stays attached to the started animation, so this restart leads back
				// into onAnimationEnd.
				img_loading.startAnimation(translateAnimation);
			} else {
				setData();
			}
		}
	};
	
	/**
	 * 获取三观测试结果
	 */
	public void getSanguanResult(){
		RequestParams p = BaseRequestParams.getRequestParams();
		// The current login's id is sent as uId together with the answer and the profile values
		// from the intent.
		String myId = SharedPreferenesManager.getCurrentLogin().getU_id();
		p.put("uId", myId);
		p.put("answer", answer);
		p.put("pSex", sex);
		p.put("pAge", age);
		p.put("pConstellation", constellation);
		p.put("birthday", birthday);
		String url = "http://api.partnerapp.example/api/partner_new/register20";
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, JSONObject j) {
				try {
					int code = j.getInt("code");
					if(code == 0){
						JSONObject json_data= j.getJSONObject("data");
						// Only the model and the flag are set here; the display waits until the
						// animation loop reaches step 3.
						outlookModel = gson.fromJson(json_data.toString(), collectionType);
						//已经获得了结果
						getResult = true;
					} else {
						ToastUtils.show(PartnerSanGuanActivity.this,
								"未知错误");
						finish();
					}
				} catch (JSONException e) {
					// A malformed reply is handled like a network problem: a toast, then the
					// screen closes.
					ToastUtils.show(PartnerSanGuanActivity.this, "网络不稳定");
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				// On a failed request the error message is shown as a toast and the screen closes,
				// which also stops the loading loop from ever showing a result.
				ToastUtils.show(PartnerSanGuanActivity.this, throwable.getMessage());
				finish();
			}

		});
	}

	/**
	 * 设置结果值
	 * 
	 */
	private void setData() {
		tv_po_desc.setText(outlookModel.getPo_desc());// 三观
		po_destroy_desc.setText(outlookModel.getPo_destroy_desc());//三观总结
		btn_start.setVisibility(View.VISIBLE);
		partner_sanguan_info.setVisibility(View.VISIBLE);
		lin_loading.setVisibility(View.GONE);
	}

	/**
	 * Forwards activity results to the sharing library's single-sign-on handler for this request
	 * code, so an authorization started from the share dialog can complete; when no handler is
	 * returned, nothing more is done.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = UMShareUtils.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * Left empty without calling super, so the back key neither closes the screen nor interrupts
	 * the loading loop.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			// Sharing is ignored until getResult is set, because the shared text comes from
			// outlookModel.
			if (!getResult) {
				break;
			}
			// Shares the outlook description as both title and text, with a link that carries the
			// current user's id and a fixed image.
			UMShareUtils
					.share(this,
							"我的三观：" + outlookModel.getPo_desc(),
							outlookModel.getPo_desc(),
							"http://wap.partnerapp.example/wap/fenxiang/topicview?uid="
									+ SharedPreferenesManager
											.getCurrentLogin().getU_id(),
							"http://wap.partnerapp.example/assets/img/fenxiang/share_pic.png",
							R.drawable.ic_launcher);
			break;
		case R.id.btn_start:
			Intent intent = new Intent();
			// MainActivity receives from = "1"; this screen itself is not finished here.
			intent.putExtra("from", "1");
			intent.setClass(PartnerSanGuanActivity.this, MainActivity.class);
			intentTo(intent);
			break;
		}
	}
}
