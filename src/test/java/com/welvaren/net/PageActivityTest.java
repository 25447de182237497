/*
 * Checks PageActivity as it is opened through Welvaren.openPage. setUp stores a page request,
 * takes the Intent that openPage started and builds the activity from it, then pulls out the
 * WebView and the WebViewClient set on it. The tests call that client's callbacks directly to
 * check the loaded URL, the loading spinner, closing and SSL handling.
 */
package com.welvaren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvaren.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
	private PageActivity page;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void openPage() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		WelvarenParameters params = new WelvarenParameters();
		params.add("uid", "7");
		// The space and & exercise the form encoding: they must reach the URL as + and %26 rather
		// than split the parameter.
		params.add("name", "张 三&");
		Welvaren.getInstance().openPage(caller, "http://127.0.0.1/page", params);
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), started.getComponent().getClassName());
		page = Robolectric.buildActivity(PageActivity.class, started).setup().get();
		webView = page.findViewById(R.id.v_page);
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void loadsPageWithEncodedParams() {
		assertEquals("http://127.0.0.1/page?uid=7&name=%E5%BC%A0+%E4%B8%89%26", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertFalse(webView.isVerticalScrollBarEnabled() || webView.isHorizontalScrollBarEnabled());
	}

	@Test
	public void spinnerShowsWhileLoading() {
		client.onPageStarted(webView, "http://127.0.0.1/page", null);
		// The spinner is the newest dialog after onPageStarted, and that same object must be
		// hidden once onPageFinished runs.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		client.onPageFinished(webView, "http://127.0.0.1/page");
		assertFalse(spinner.isShowing());
	}

	@Test
	public void closeButtonFinishes() {
		page.findViewById(R.id.ssjjsyclose).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void onlyCloseRedirectFinishes() {
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next?a=1"));
		assertFalse(page.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(webView, "welvaren://close?result=ok"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void sslErrorCancelsLoad() {
		SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
		client.onReceivedSslError(webView, handler, null);
		assertTrue(shadowOf(handler).wasCancelCalled());
	}
}
