package com.welvaren.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.welvaren.android.R;

public class PageActivity extends Activity {
	private static final String TAG = "Welvaren-PageActivity";
	WebView mWebView;
	Welvaren mWelvaren;
	private ProgressDialog mSpinner;

	/**
	 * The shared instance is fetched in the constructor, so the URL and parameters are whatever it
	 * holds when onCreate runs.
	 */
	public PageActivity() {
		mWelvaren = Welvaren.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("加载中...");
		// requestWindowFeature must come before setContentView or it throws, and the title layout
		// can only be set with setFeatureInt after both.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.page_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		
		ImageButton btn = (ImageButton) findViewById(R.id.ssjjsyclose);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.v_page);
		mWebView.setWebViewClient(new WelvarenWebViewClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVisibility(View.VISIBLE);
		// 以get方式打开指定页面
		String url = mWelvaren.getPageRequestUrl()+"?"+Utility.encodeUrl(mWelvaren.getPageRequestParams());
		DebugUtil.debug("Welvaren-TestPageActivity", url);
		mWebView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the spinner before the activity goes away, since a page load still in progress
		// may have left it showing.
		mSpinner.dismiss();
		super.onDestroy();
	}
	
	private class WelvarenWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView this URL was handled here and must not be loaded;
			// every other URL is left to the WebView.
			boolean ret = false;
			DebugUtil.debug(PageActivity.TAG,"Redirect URL3: " + url);
			Bundle values = Utility.parseUrl(url);
			DebugUtil.debug("WelvarenDialog","shouldOverrideUrlLoading ,values:" + values.toString());
			// 页面请求关闭时结束当前界面
			if (url.startsWith("welvaren://close")) {
				finish();
				ret = true;
			}
			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Displays a progress indicator but leaves the webpage until it has
		 * finished loading.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DebugUtil.debug(PageActivity.TAG, "onPageStarted URL: " + url);
			super.onPageStarted(view, url, favicon);
            // Skips showing the dialog once the activity is finishing, for example after a close
            // link, because a dialog cannot be shown on a finishing activity.
            if (!PageActivity.this.isFinishing()) {
            	PageActivity.this.mSpinner.show();
            }
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			DebugUtil.debug(PageActivity.TAG, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
			mSpinner.dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels the load on any certificate error instead of proceeding, so such a page is
			// never shown.
			handler.cancel();
		}

	}
}
