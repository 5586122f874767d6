/*
 * Loads a list of questions for the given sex from the server and shows one inflated page per
 * question in a pager, then hands the collected answer on to PartnerSanGuanActivity. The launching
 * intent supplies birthday, constellation, sex and age. Sex filters the request, and all four
 * values are forwarded unchanged, with the answer, when ToSanguanActivity is called back through
 * the adapter. A non-zero result code or a failed request shows a toast and closes the screen.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.QuestionModel;
import com.ixvavo.ui.partner.interfaces.ToSanguan;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ToastUtils;
import com.yj.widget.DisabledViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约伴重写三观
 */
public class PartnerQuestionesActivity extends BaseActivity implements
		View.OnClickListener, ToSanguan {
	private DisabledViewPager viewPager;
	private ArrayList<View> pageViews;
	private ViewGroup main;
	
	/**
	 * Profile values copied from the launching intent by getIntentData; each is null when its
	 * extra is absent and is passed on as it is.
	 */
	public String birthday;// 生日
	public String constellation;// 星座
	public String sex;// 性别
	public String age;// 年龄
	LayoutInflater inflater;
	Gson gson = new GsonBuilder().create();
	/**
	 * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
	 * QuestionModel objects rather than generic maps when it parses the data array.
	 */
	Type collectionType = new TypeToken<List<QuestionModel>>(){}.getType();
	private List<QuestionModel> questionList = new ArrayList<QuestionModel>();
	private String imagePath = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before partnerRegister, which sends sex as the pSex parameter.
		getIntentData();//获取约伴页面获取的数据
		partnerRegister();
		inflater = getLayoutInflater();
		main = (ViewGroup) inflater.inflate(R.layout.partner_question, null);
		viewPager = (DisabledViewPager) main.findViewById(R.id.questionPages);
		setContentView(main);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		constellation = intent.getStringExtra("constellation");
		birthday = intent.getStringExtra("birthday");
		age = intent.getStringExtra("age");
		sex = intent.getStringExtra("sex");
	}

	/**
	 * 获取约伴问题，每个问题一页
	 * 
	 */
	private void partnerRegister() {
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("pSex", sex);
		String url = "http://api.partnerapp.example/api/partner_new/getYuebanQuestions";
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								JSONArray jsonArray = response.getJSONArray("data");
								// Replaces the empty initial list; the pages and adapter below are
								// built from this list, so its size decides the page count.
								questionList = gson.fromJson(jsonArray.toString(), collectionType);
								pageViews = new ArrayList<View>();
								// One blank page view is inflated per question, so five questions
								// give five pages; the adapter gets both lists, matched by index.
								for(int i = 0 ; i < questionList.size() ; i ++){
									pageViews.add(inflater.inflate(
											R.layout.partner_question_page, null));
								}
								// The activity is passed both as the context and as the ToSanguan
								// listener, so the adapter can reach ToSanguanActivity below.
								viewPager.setAdapter(new ViewPagerAdapter(PartnerQuestionesActivity.this ,pageViews , questionList ,PartnerQuestionesActivity.this ));// 设置填充ViewPager页面的适配器
							} else {
								ToastUtils.show(PartnerQuestionesActivity.this, "未知错误:"
										+ code);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtils.show(PartnerQuestionesActivity.this,
								throwable.getMessage());
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

		}
	}

	/**
	 * Left empty without calling super, so the back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Starts PartnerSanGuanActivity, which reads these same five extra keys (answer, birthday,
	 * age, constellation, sex) in its own getIntentData.
	 */
	@Override
	public void ToSanguanActivity(String answer) {
		Intent intent = new Intent();
		intent.setClass(PartnerQuestionesActivity.this, PartnerSanGuanActivity.class);
		intent.putExtra("answer", answer);
		intent.putExtra("birthday", birthday);
		intent.putExtra("age", age);
		intent.putExtra("constellation", constellation);
		intent.putExtra("sex", sex);
		intentTo(intent);
	}
}
