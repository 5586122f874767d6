/*
 * Lets the logged-in user report something by toggling up to five reason buttons and/or typing a
 * free-text reason, then posts the choice to a report endpoint. init finds every view and wires
 * the listeners: each reason button flips its own isCheckedN flag and msgN fragment, the submit
 * button checks those fragments and calls saveInfo, which joins them into the request. The request
 * handler shows a progress dialog on start and dismisses it on finish. On a zero response code,
 * resultIntent returns RESULT_OK to the caller and closes the screen.
 */
package com.ixvavo.ui.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

	/**
	 * Read once when the activity is constructed, so a current login must already exist at that
	 * point.
	 */
	private String uId = SharedPreferenesManager.getCurrentLogin().getU_id();
	private String tuId;
	private String tId;
	private String urlKey;
	private TextView title;
	private TextView reporttitle;
	private TextView btn_pre;

	private Button cancel_report;
	private Button add_report;
	private EditText otherwhy;

	private Button reportcontent1;
	private Button reportcontent2;
	private Button reportcontent3;
	private Button reportcontent4;
	private Button reportcontent5;
	private String msg1 = "";
	private String msg2 = "";
	private String msg3 = "";
	private String msg4 = "";
	private String msg5 = "";
	/**
	 * True means the matching reason is not yet selected; each tap inverts the flag, so the first
	 * tap selects.
	 */
	private boolean isChecked1 = true;
	private boolean isChecked2 = true;
	private boolean isChecked3 = true;
	private boolean isChecked4 = true;
	private boolean isChecked5 = true;

	/**
	 * Keys read from the launching intent in init; the type values are passed through unchanged as
	 * the request's type parameter.
	 */
	public static final String EXTRA_KEY_TYPE = "tId";
	public static final String EXTRA_KEY_UID = "tuId";
	public static final String EXTRA_VALUE_TYPE_GUIDE = "1";
	public static final String EXTRA_VALUE_TYPE_GUIDEPIC = "2";
	public static final String EXTRA_VALUE_TYPE_TOPIC = "3";
	public static final String EXTRA_VALUE_TYPE_PERSON = "4";
	public static final String EXTRA_VALUE_TYPE_YUEBAN = "5";
	public static final String EXTRA_VALUE_TYPE_MSG = "6";
	public static final String EXTRA_VALUE_TYPE_TRAVEL = "7";

	/**
	 * Extra added to the returned intent when the report succeeds, so the caller can check it
	 * alongside RESULT_OK.
	 */
	public static final String EXTRA_KEY_SUCCESS = "SUCCESS";
	private AlertDialog ProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topicreport);
		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.topicreport);
		btn_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				closeActivity();
			}
		});
		urlKey = "http://api.report-service.example/api/report/addcommonreport";
		reporttitle = (TextView) this.findViewById(R.id.reporttitle);
		Intent intentGet = this.getIntent();
		// Either extra may be absent, leaving the field null.
		tId = intentGet.getStringExtra(EXTRA_KEY_TYPE);
		tuId = intentGet.getStringExtra(EXTRA_KEY_UID);
		reporttitle.setText("请选择举报原因");
		reportcontent1 = (Button) this.findViewById(R.id.reportcontent1);
		reportcontent2 = (Button) this.findViewById(R.id.reportcontent2);
		reportcontent3 = (Button) this.findViewById(R.id.reportcontent3);
		reportcontent4 = (Button) this.findViewById(R.id.reportcontent4);
		reportcontent5 = (Button) this.findViewById(R.id.reportcontent5);
		otherwhy = (EditText) this.findViewById(R.id.otherwhy);
		otherwhy.clearFocus();
		reportcontent1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting stores the reason number with a trailing comma so the fragments can be
				// concatenated into a list; deselecting clears it and restores the default
				// background.
				if (isChecked1) {
					reportcontent1
							.setBackgroundResource(R.drawable.choose_hover);
					msg1 = "1,";
					isChecked1 = false;
				} else {
					reportcontent1
							.setBackgroundResource(R.drawable.report_topic_select);
					msg1 = "";
					isChecked1 = true;
				}
			}
		});
		reportcontent2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChecked2) {
					reportcontent2
							.setBackgroundResource(R.drawable.choose_hover);
					msg2 = "2,";
					isChecked2 = false;
				} else {
					reportcontent2
							.setBackgroundResource(R.drawable.report_topic_select);
					msg2 = "";
					isChecked2 = true;
				}
			}
		});
		reportcontent3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChecked3) {
					reportcontent3
							.setBackgroundResource(R.drawable.choose_hover);
					msg3 = "3,";
					isChecked3 = false;
				} else {
					reportcontent3
							.setBackgroundResource(R.drawable.report_topic_select);
					msg3 = "";
					isChecked3 = true;
				}
			}
		});
		reportcontent4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChecked4) {
					reportcontent4
							.setBackgroundResource(R.drawable.choose_hover);
					msg4 = "4,";
					isChecked4 = false;
				} else {
					reportcontent4
							.setBackgroundResource(R.drawable.report_topic_select);
					msg4 = "";
					isChecked4 = true;
				}
			}
		});
		reportcontent5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChecked5) {
					reportcontent5
							.setBackgroundResource(R.drawable.choose_hover);
					msg5 = "5,";
					isChecked5 = false;
				} else {
					reportcontent5
							.setBackgroundResource(R.drawable.report_topic_select);
					msg5 = "";
					isChecked5 = true;
				}
			}
		});
		cancel_report = (Button) this.findViewById(R.id.cancel_report);
		add_report = (Button) this.findViewById(R.id.add_report);
		cancel_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		add_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission is blocked only when all five fragments are empty and the trimmed
				// text is empty, so one selected reason or some typed text alone is enough.
				if ("".equals(msg1) && "".equals(msg2) && "".equals(msg3)
						&& "".equals(msg4) && "".equals(msg5)
						&& (otherwhy.getText().toString().trim()).equals("")) {
					Toast.makeText(getApplicationContext(), "请选择举报内容或填写举报原因",
							Toast.LENGTH_SHORT).show();
				} else {
					saveInfo();
				}
			}
		});
	}

	private void saveInfo() {
		RequestParams params = BaseRequestParams.getRequestParams();
		// Appending "" turns a null value into the text "null" rather than throwing.
		params.put("uid", uId + "");
		params.put("tuid", tuId + "");
		params.put("type", tId + "");
		// Fragments are joined in button order, not click order: selecting 3 and then 1 sends
		// "1,3,", trailing comma included.
		params.put("contype", msg1 + msg2 + msg3 + msg4 + msg5);
		params.put("message", otherwhy.getText().toString().trim() + "");
		
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {

			@Override
			public void onStart() {

				super.onStart();
				// Opens the blocking dialog that onFinish later dismisses.
				setProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				setCloseProgress();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
				try {
					int code = response.getInt("code");
					// A code of 0 means success. Any other code shows the server's message and
					// leaves the form open so the user can resubmit. A missing key throws
					// JSONException, which is only printed.
					if (code == 0) {
						resultIntent();
					} else {
						String message = response.getString("message");
						Toast.makeText(ReportActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void resultIntent() {
		Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
		// Reuses the launching intent, so the caller gets back its own extras plus the success
		// flag.
		Intent intent = getIntent();
		intent.putExtra(EXTRA_KEY_SUCCESS, "success");
		setResult(RESULT_OK, intent);
		closeActivity();
	}

	private void setProgress() {
		// Builds an empty dialog and swaps in the progress layout after show(), once its window
		// exists. Touches outside the dialog do not dismiss it.
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}

	@SuppressWarnings("unused")
	private void setCloseProgress() {
		// Closes the dialog that setProgress created for the current request.
		ProgressDialog.dismiss();
	}
}
