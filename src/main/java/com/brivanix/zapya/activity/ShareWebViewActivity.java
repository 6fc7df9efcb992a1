/*
 * Shows a web page in a WebView. The URL comes from a DmFeed extra's webPageUrl, or else from the
 * url extra. Without network the WebView is hidden and a no-web stub is inflated instead. With
 * network, a progress dialog stays up until PageEventClient sees the page finish or fail, and
 * links keep loading inside the view. Back steps through the WebView history before closing, and
 * the WebView pauses and resumes with the activity.
 */
package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.view.DmProgressDialog;

public class ShareWebViewActivity extends DmBaseActivity implements View.OnClickListener {
	public final static String TAG = ShareWebViewActivity.class.getSimpleName();
	/**
	 * Taken from the feed's webPageUrl when a feed extra is present, else from the url extra.
	 */
	private String webUrl = null;

	private WebView webView;
	private DmProgressDialog progress;
	private ViewStub noWeb;

	// 数据

	DmFeed feed = null;

	boolean isDownloadStart = false;

	boolean steal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuaina_activity);
		Intent intent = getIntent();
		if (intent != null) {
			feed = intent.getParcelableExtra("feed");
			if (feed == null) {
				webUrl = intent.getStringExtra("url");
			} else {
				webUrl = feed.webPageUrl;
			}
			steal = intent.getBooleanExtra("steal", false);
		}
		initView();
	}

	private void initView() {
		this.findViewById(R.id.back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.cloud_video_web_title);

		webView = (WebView) findViewById(R.id.webview);
		noWeb = (ViewStub) findViewById(R.id.vb_no_web);

		// Without network nothing is loaded; only the stub is shown.
		if (CommonUtil.isNetworkAvailable()) {
			setupWebView();
		} else {
			setupNoWeb();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.setWebViewClient(new PageEventClient());
		if (feed != null) {
			// Downloads are handled only when a feed was passed in.
			webView.setDownloadListener(new FeedDownloadListener(this));
		}
		showProgressDialog();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new ConsoleChromeClient());

		// For URLs with this video-page prefix, only the literal sharefrom=android text is
		// removed, so a query of ?sharefrom=android&x=1 becomes ?&x=1.
		if (webUrl.contains("http://v.youku.com/v_show/id_")) {
			webUrl = webUrl.replace("sharefrom=android", "");
		}
		webView.loadUrl(webUrl);
	}

	private void setupNoWeb() {
		webView.setVisibility(View.GONE);
		noWeb.inflate();
	}

	private void showProgressDialog() {
		// Built once and reused, so repeated calls show the same dialog.
		if (progress == null) {
			progress = new DmProgressDialog(this);
			progress.setMessage(R.string.kuaina_activity_progress);
		}
		progress.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// Back steps through the page history first and closes the screen only when no earlier
		// page is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	final class PageEventClient extends WebViewClient {
		@Override
		public final void onPageFinished(final WebView view, final String url) {
			// A finished page and a load error both dismiss the progress dialog opened in
			// setupWebView.
			progress.dismiss();
			webView.requestFocus();
			DebugLog.logDebug("onPageFinished: " + url);
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			DebugLog.logDebug("shouldOverrideUrl: " + url);
			// Returning false lets this WebView load every link itself.
			return false;
		}

		@Override
		public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			progress.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	final class ConsoleChromeClient extends WebChromeClient {
		@Override
		public final void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
			DebugLog.logDebug("console:" + "\n message:" + message + "\nlineNumber:" + "\nlineNumber" + lineNumber + "\nsourceID" + sourceID);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passed on so the WebView pauses and resumes along with the activity.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}
}
