/*
 * Shows a form for reporting content or a user: the user toggles any of five preset reasons and
 * may type free text, then the form posts a report to a fixed URL. The five listeners and the
 * submit check share the msg1..msg5 strings and the isChecked1..isChecked5 flags. saveInfo joins
 * those strings into one reason code string and sends it with the ids read from the launching
 * intent. A progress dialog opens when the request starts and closes when it finishes. When the
 * server answers with code 0, the activity returns RESULT_OK to its caller with a success extra.
 */
package com.ixvavo.ui.group;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 举报页面
 *
 */
public class TopicReportActivity extends BaseActivity {


    /**
     * Extra key that resultIntent adds to the result intent, with the value "success", when the
     * server accepts the report.
     */
    public static final String EXTRA_KEY_SUCCESS = "SUCCESS";


    // 各项数据的url地址
    private String urlKey;

    /**
     * Created anew by setProgress on each request start and dismissed by setCloseProgress in
     * onFinish.
     */
    private AlertDialog ProgressDialog;

    /**
     * Read once, when the activity object is constructed, from the stored login, and sent as "uid"
     * with every report.
     */
    private String uId = SharedPreferenesManager.getCurrentLogin().getU_id();

    /**
     *
     * tId
     */
    public static final String EXTRA_KEY_TYPE = "tId";

    /**
     * Values a caller may pass under EXTRA_KEY_TYPE; the received value is forwarded unchanged as
     * the "type" request parameter.
     */
    public static final String EXTRA_VALUE_TYPE_GUIDE = "1"; // 攻略
    public static final String EXTRA_VALUE_TYPE_GUIDEPIC = "2"; // 攻略
    public static final String EXTRA_VALUE_TYPE_TOPIC = "3"; // 话题
    public static final String EXTRA_VALUE_TYPE_PERSON = "4"; // 个人
    public static final String EXTRA_VALUE_TYPE_YUEBAN = "5"; // 约伴
    public static final String EXTRA_VALUE_TYPE_MSG = "6"; // 留言

    // 举报的类型
    private String tId;

    /**
     *
     * tuId
     */
    public static final String EXTRA_KEY_UID = "tuId";

    // 举报话题的发送者
    private String tuId;

    // 导航栏
    private TextView title;
    private TextView btn_pre;

    //举报原因 选择
    private Button reportcontent1;
    private Button reportcontent2;
    private Button reportcontent3;
    private Button reportcontent4;
    private Button reportcontent5;
    //举报 标题
    private TextView reporttitle;
    // 其他原因 输入框
    private EditText otherwhy;

    //举报提交取消
    private Button cancel_report;
    private Button add_report;


//***************************************************************************


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.topicreport);
        init();
    }

    // 控件初始化
    @SuppressWarnings("deprecation")
    private void init() {
        // 会话框点击事件
        btn_pre = (TextView) findViewById(R.id.btn_pre);
        // 会话框标题
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.topicreport);
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });
        // 请求类型
        urlKey =  "http://api.travelapp.example/api/report/addcommonreport";
        //举报类型 标题
        reporttitle = (TextView) findViewById(R.id.reporttitle);

        // Both extras may be missing; string concatenation in saveInfo then sends the text "null"
        // for them.
        Intent intentGet = getIntent();

        tId = intentGet.getStringExtra(EXTRA_KEY_TYPE);
        tuId = intentGet.getStringExtra(EXTRA_KEY_UID);

        reporttitle.setText("请选择举报原因");
        //举报类型 按钮
        reportcontent1 = (Button) findViewById(R.id.reportcontent1);
        reportcontent2 = (Button) findViewById(R.id.reportcontent2);
        reportcontent3 = (Button) findViewById(R.id.reportcontent3);
        reportcontent4 = (Button) findViewById(R.id.reportcontent4);
        reportcontent5 = (Button) findViewById(R.id.reportcontent5);
        // 其他原因 输入框
        otherwhy = (EditText) findViewById(R.id.otherwhy);
        // Keeps the reason field from taking focus when the form opens.
        otherwhy.clearFocus();

        // Each isChecked flag is true while its reason is not selected. Tapping an unselected
        // button marks it and sets its msg to its number plus a comma; tapping it again clears
        // both. The four listeners below follow the same pattern with their own numbers.
        reportcontent1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isChecked1) {
                    reportcontent1.setBackgroundResource(R.drawable.choose_hover);
                    msg1 = "1,";
                    isChecked1 = false;
                } else {
                    reportcontent1.setBackgroundResource(R.drawable.report_topic_select);
                    msg1 = "";
                    isChecked1 = true;
                }
            }
        });

        reportcontent2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isChecked2) {
                    reportcontent2.setBackgroundResource(R.drawable.choose_hover);
                    msg2 = "2,";
                    isChecked2 = false;
                } else {
                    reportcontent2.setBackgroundResource(R.drawable.report_topic_select);
                    msg2 = "";
                    isChecked2 = true;
                }
            }
        });

        reportcontent3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isChecked3) {
                    reportcontent3.setBackgroundResource(R.drawable.choose_hover);
                    msg3 = "3,";
                    isChecked3 = false;
                } else {
                    reportcontent3.setBackgroundResource(R.drawable.report_topic_select);
                    msg3 = "";
                    isChecked3 = true;
                }
            }
        });

        reportcontent4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isChecked4) {
                    reportcontent4.setBackgroundResource(R.drawable.choose_hover);
                    msg4 = "4,";
                    isChecked4 = false;
                } else {
                    reportcontent4.setBackgroundResource(R.drawable.report_topic_select);
                    msg4 = "";
                    isChecked4 = true;
                }
            }
        });

        reportcontent5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isChecked5) {
                    reportcontent5.setBackgroundResource(R.drawable.choose_hover);
                    msg5 = "5,";
                    isChecked5 = false;
                } else {
                    reportcontent5.setBackgroundResource(R.drawable.report_topic_select);
                    msg5 = "";
                    isChecked5 = true;
                }
            }
        });

        //举报提交取消
        cancel_report = (Button) findViewById(R.id.cancel_report);
        // Submit button; its listener checks that something was chosen or typed before saveInfo
        // runs.
        add_report = (Button) findViewById(R.id.add_report);

        //返回按钮
        cancel_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // 加点击事件
        add_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the request only when all five reasons are unselected and the trimmed
                // text is empty; either one alone is enough to submit.
                if ("".equals(msg1) && "".equals(msg2) && "".equals(msg3)&& "".equals(msg4)&&
                        "".equals(msg5) && otherwhy.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择举报内容或填写举报原因",Toast.LENGTH_SHORT).show();
                }else {
                    saveInfo();
                }
            }
        });

    }


    // 提交信息
    private void saveInfo() {
        // Starts from the shared base parameters, then adds the report fields.
        RequestParams params = BaseRequestParams.getRequestParams();
        params.put("uid", uId+"");
        params.put("tuid", tuId+"");
        params.put("type", tId + "");
        // Concatenation follows button order, not tap order. For example, selecting reasons 3 and
        // then 1 gives "1,3,", with a trailing comma. No selection gives an empty string.
        params.put("contype", msg1+msg2+msg3+msg4+msg5);
        params.put("message", otherwhy.getText().toString().trim()+"");

        // FirstCacheHandler callbacks run in the order onStart, then onSuccess or onFailure, then
        // onFinish. The dialog opened in onStart is the one closed in onFinish.
        HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {
            @Override
            public void onStart() {
                super.onStart();
                setProgress();
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                // A failed request only defers to the base handler; the form stays open so the
                // user can submit again.
                super.onFailure(throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                try {
                    // A code of 0 means the report was accepted. Any other code shows the server's
                    // "message" text and leaves the form open.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        resultIntent();
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(TopicReportActivity.this, message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply missing "code", or a non-zero reply missing "message", is only
                    // logged. The user gets no toast in that case.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the dialog closes either way.
                setCloseProgress();
            }
        });
    }



    /**
     * 成功的跳转
     */
    private void resultIntent() {
        Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
        // Reuses the launching intent as the result, so the caller gets back its own extras plus
        // the success flag.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_KEY_SUCCESS, "success");
        // The result must be set before closeActivity so the caller's result handler sees
        // RESULT_OK.
        setResult(RESULT_OK, intent);
        closeActivity();
    }



//***************************************************************************
    //举报内容 选项的参数，选中时为对应的序号，未选中时为空
    private String   msg1  = "";
    private String   msg2  = "";
    private String   msg3  = "";
    private String   msg4  = "";
    private String   msg5  = "";
    /**
     * Paired with msg1..msg5 above: true means unselected and the matching msg is empty; false
     * means selected and the msg holds the number and a comma.
     */
    private boolean isChecked1 = true;
    private boolean isChecked2 = true;
    private boolean isChecked3 = true;
    private boolean isChecked4 = true;
    private boolean isChecked5 = true;

    /**
     * 显示进度条
     */
    private void setProgress() {
        // The dialog is shown before its content view is replaced with the progress layout.
        // Touches outside it do not close it; only setCloseProgress does.
        ProgressDialog = new AlertDialog.Builder(this).create();
        ProgressDialog.show();
        ProgressDialog.getWindow().setContentView(R.layout.progress);
        ProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭进度条
     */
    private void setCloseProgress() {
        // Uses the dialog from the most recent setProgress call.
        ProgressDialog.dismiss();
    }

}
