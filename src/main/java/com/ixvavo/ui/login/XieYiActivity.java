/*
 * Terms-of-service screen that shows a bundled HTML agreement in a WebView, with a loading dialog
 * while the page loads. The agree button finishes with RESULT_OK, while the back button finishes
 * without setting a result. A non-null "register" extra hides the agree button, so the page can
 * then only be read.
 */
package com.ixvavo.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvavo.R;

public class XieYiActivity extends Activity implements OnClickListener {

	private WebView contentWebView = null;
	private TextView btn_next, btn_pre, title;
	private ProgressDialog progressDlg;

	String filePath, fileName;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingwebview);
		init();

	}

	private void init() {
		contentWebView = (WebView) findViewById(R.id.webview);
		// JavaScript, DOM storage and file access are enabled for the local asset page. Wide
		// viewport together with overview mode fits the page width to the screen.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setDomStorageEnabled(true);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.requestFocus();
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		// Loads from the app's assets folder, so no network request is made for the agreement.
		contentWebView.loadUrl("file:///android_asset/agreement.html");
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		title.setText("服务条款");
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setText("同意");
		btn_next.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Any non-null value hides the agree button; the extra's value itself is never read.
		if (getIntent().getStringExtra("register") != null) {
			btn_next.setVisibility(View.GONE);
		} else {
			btn_next.setVisibility(View.VISIBLE);
		}
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A dialog opens on each page start. Only one field holds it, so the finish or
				// error callback dismisses the latest one.
				progressDlg = ProgressDialog.show(XieYiActivity.this, "",
						"加载中...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDlg != null) {
					if (progressDlg.isShowing()) {
						progressDlg.dismiss();
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Dismissing on error as well keeps a failed load from leaving the dialog on
				// screen.
				if (progressDlg != null) {
					if (progressDlg.isShowing()) {
						progressDlg.dismiss();
					}
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_next: 
			// Only the agree button sets RESULT_OK; the back button finishes with the default
			// result.
			setResult(Activity.RESULT_OK); 
			finish();
			break;

		}
	}
}
