/*
 * Converts request parameters to and from URL query strings, and performs a blocking HTTP request
 * whose response body it returns as UTF-8 text. openUrl builds its URL with encodeUrl, and all
 * encoding and decoding uses UTF-8 form encoding, so a space becomes + and & becomes %26.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Utility {

	/**
	 * 把参数按加入的顺序编码成 k1=v1&k2=v2
	 */
	public static String encodeUrl(WelvarenParameters params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			// Keys and values are encoded separately, so an & or = inside either cannot split a
			// pair; uid=7 and name "张 三&" give uid=7&name=%E5%BC%A0+%E4%B8%89%26.
			sb.append(encode(params.getKey(i))).append('=').append(encode(params.getValue(i)));
		}
		return sb.toString();
	}

	/**
	 * 解析URL中的查询参数，没有参数时返回空的Bundle
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int start = url.indexOf('?');
		if (start < 0) {
			return values;
		}
		int end = url.indexOf('#', start);
		// Only the text between ? and the first # after it is parsed, so a fragment such as
		// #frag=1 never becomes a key.
		String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
		for (String pair : query.split("&")) {
			// The limit of 2 keeps any later = inside the value, and a pair without = is stored
			// with an empty string.
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				values.putString(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
		}
		return values;
	}

	/**
	 * 发送请求，参数放在URL的查询部分，返回应答的正文
	 *
	 * @param extra 唯一的调用者传入null，这里不读取
	 */
	public static String openUrl(Context context, String url, String method, WelvarenParameters params, Object extra)
			throws WelvarenException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + encodeUrl(params)).openConnection();
			conn.setRequestMethod(method);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int numread;
			while ((numread = is.read(buf)) != -1) {
				out.write(buf, 0, numread);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new WelvarenException(e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
