/*
 * Fetches one question that the current user answers about a target user, shows its non-empty
 * options as selectable buttons, and posts the chosen option and/or free-text answer back to the
 * server. The target's id and name come from the launching intent. init sets up the shared title
 * bar, then builds the question layout before randQuestion's callback fills it. After a successful
 * answer the screen opens the chat with that user, pre-filled with a message that quotes the
 * question and the answer, and closes itself.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.QuestionModel;
import com.yj.chat.ui.ChatActivity;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.widget.LetterSpacingTextView;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随机答题页面
 */
public class PartnerRandomQuestionActivity extends BaseActivity {
	/**
	 * Target user id and name from the intent; the id is sent with each request and both are
	 * passed on to the chat screen.
	 */
	private String toUid;
	private String toUname;
	private LetterSpacingTextView tv_pq_content;// 随机答题
	private LinearLayout section_question; //答题
	private EditText et_define_answer;//自定义答题答案
	/**
	 * Label of the selected option button; it stays empty until a button is tapped, and onClick
	 * treats empty as no option chosen.
	 */
	private String pqaAnswer = "";
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<QuestionModel>(){}.getType();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_random_question);
		init();
	}

	private void init(){
		toUid = getIntent().getStringExtra("toUid");
		toUname = getIntent().getStringExtra("toUname");
		findCommonView();
		// btn_pre, btn_next and title are inherited fields that findCommonView assigns first; both
		// buttons report to this activity's onClick.
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		title.setText(toUname);
		et_define_answer = (EditText)findViewById(R.id.et_define_answer);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		btn_next.setText("完成");
		// initQuestionLayout must run before randQuestion, whose callback calls setQuestion on
		// these views.
		initQuestionLayout();
		randQuestion();
	}

	/**
	 * 随机提问
	 */
	private void randQuestion(){
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		p.put("targetUid", toUid);
		String url = "http://api.partnerapp.example/api/partner/randQuestion";
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, JSONObject j) {
				try {
					int code = j.getInt("code");
					// With a non-zero code or a parse error the option area stays empty and the
					// user sees no message.
					if (code == 0) {
						JSONObject json_data = j.getJSONObject("data");
						QuestionModel reModel = gson.fromJson(json_data.toString(), collectionType);
						setQuestion(reModel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化答题布局
	 */
	private void initQuestionLayout(){
		tv_pq_content = (LetterSpacingTextView)findViewById(R.id.tv_pq_content);
		section_question = (LinearLayout)findViewById(R.id.section_question);
	}

	/**
	 * 设置问题
	 * @param questionModel
	 */
	private void setQuestion(QuestionModel questionModel){
		// Clears earlier options first, so a second call replaces the buttons instead of appending
		// to them.
		section_question.removeAllViews();
		tv_pq_content.setText(questionModel.getPq_content());
		// Options A to F are added in order, each only when its text is non-empty; a question with
		// only A and B filled gives two buttons.
		if(!StringUtil.isEmpty(questionModel.getPq_optionA())){
			section_question.addView(setOptiones("\tA  " + questionModel.getPq_optionA(), "A"));
		}
		if(!StringUtil.isEmpty(questionModel.getPq_optionB())){
			section_question.addView(setOptiones("\tB  " + questionModel.getPq_optionB(), "B"));
		}
		if(!StringUtil.isEmpty(questionModel.getPq_optionC())){
			section_question.addView(setOptiones("\tC  " + questionModel.getPq_optionC(), "C"));
		}
		if(!StringUtil.isEmpty(questionModel.getPq_optionD())){
			section_question.addView(setOptiones("\tD  " + questionModel.getPq_optionD(), "D"));
		}
		if(!StringUtil.isEmpty(questionModel.getPq_optionE())){
			section_question.addView(setOptiones("\tE  " + questionModel.getPq_optionE(), "E"));
		}
		if(!StringUtil.isEmpty(questionModel.getPq_optionF())){
			section_question.addView(setOptiones("\tF  " + questionModel.getPq_optionF(), "F"));
		}
	}

	/**
	 * set option
	 * @param option option text shown on the button
	 * @param answer option letter
	 * @return the option view
	 */
	private View setOptiones(String option, final String answer){
		View option_view = LayoutInflater.from(this).inflate(R.layout.partner_question_option, null);
		final Button tv = (Button)option_view.findViewById(R.id.tv_option);
		tv.setText(option);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets every option button to the normal background and grey text before
				// highlighting the tapped one, so only one option looks selected at a time.
				for(int i = 0 ; i < section_question.getChildCount() ; i ++){
					section_question.getChildAt(i).findViewById(R.id.tv_option).setBackgroundResource(R.drawable.question_answer_normal);
					((Button)section_question.getChildAt(i).findViewById(R.id.tv_option)).setTextColor(Color.parseColor("#444444"));
				}
				// Stores the trimmed label, not the letter: "\tA  Yes" becomes "A  Yes", and that
				// string is sent as pqaAnswer and quoted in the chat message.
				pqaAnswer = option.trim();
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.question_answer_highlight);
			}
		});
		return option_view;
	}
	
	/**
	 * 回答问题
	 */
	private void answerQuestion(){
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		p.put("targetUid", toUid);
		p.put("pqaAnswer", pqaAnswer);
		p.put("defineAnswer", et_define_answer.getText().toString());
		String url = "http://api.partnerapp.example/api/partner/answerQuestion";
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, JSONObject j) {
				try {
					int code = j.getInt("code");
					if(code == 0){
						// Only checks that data is an object; if the key is missing, JSONException
						// is thrown and the screen stays open.
						j.getJSONObject("data");
						Intent intent = new Intent();
						intent.setClass(PartnerRandomQuestionActivity.this, ChatActivity.class);
						intent.putExtra("chat_to_user_id", toUid);//to uid
						intent.putExtra("chat_to_user_name", toUname);//to uname
						// Each later check overwrites the earlier ones. With option "A  Yes" and
						// custom text "sure", the three-value format gets the question, option and
						// text. With only the option, the two-value format gets the question and
						// option. With no option, the same two-value format gets the question and
						// the custom text. If none match, an empty message is sent.
						String answer = "";
						if(!StringUtil.isEmpty(pqaAnswer) && !StringUtil.isEmpty(et_define_answer.getText().toString())){
							answer = String.format(getString(R.string.partner_question_answer), tv_pq_content.getText().toString(), pqaAnswer, et_define_answer.getText().toString());
						}
						if(!StringUtil.isEmpty(pqaAnswer) && StringUtil.isEmpty(et_define_answer.getText().toString())){
							answer = String.format(getString(R.string.partner_question_answer1), tv_pq_content.getText().toString(), pqaAnswer);
						}
						if(!StringUtil.isEmpty(tv_pq_content.getText().toString()) && StringUtil.isEmpty(pqaAnswer)){
							answer = String.format(getString(R.string.partner_question_answer1), tv_pq_content.getText().toString(), et_define_answer.getText().toString());
						}
						intent.putExtra("chat_to_user_msg", answer);//msg
						// REORDER_TO_FRONT brings an existing chat activity forward instead of
						// stacking a new one, and SINGLE_TOP delivers the intent to it if it is
						// already on top; finish then removes this screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intentTo(intent);
						finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * 查看答案
	 */
	private void viewQuestion(){
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		p.put("targetUid", toUid);
		String url = "http://api.partnerapp.example/api/partner/viewQuestion";
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, JSONObject j) {
				try {
					int code = j.getInt("code");
					if (code == 0) {
						j.getJSONObject("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.btn_next:
				// At least one of the selected option or the custom text is required; if both are
				// empty, a toast is shown and nothing is sent.
				if(StringUtil.isEmpty(pqaAnswer) && StringUtil.isEmpty(et_define_answer.getText().toString())){
					ToastUtils.show(this, "亲，你还没有回答问题哦");
					break;
				}else{
					answerQuestion();
				}
				break;
			default:break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
