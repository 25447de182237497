/*
 * Process-wide singleton for page requests. openPage stores the URL and parameters in fields and
 * then starts PageActivity with an Intent that carries neither, so the request is available only
 * through the getters, and each call overwrites the stored one.
 */
package com.welvaren.net;

import android.content.Context;
import android.content.Intent;

public class Welvaren {
	private static Welvaren sInstance;
	private String mPageRequestUrl;
	private WelvarenParameters mPageRequestParams;

	public static synchronized Welvaren getInstance() {
		if (sInstance == null) {
			sInstance = new Welvaren();
		}
		return sInstance;
	}

	/**
	 * 在PageActivity中以get方式打开指定页面
	 */
	public void openPage(Context context, String url, WelvarenParameters params) {
		mPageRequestUrl = url;
		mPageRequestParams = params;
		context.startActivity(new Intent(context, PageActivity.class));
	}

	public String getPageRequestUrl() {
		return mPageRequestUrl;
	}

	public WelvarenParameters getPageRequestParams() {
		return mPageRequestParams;
	}
}
