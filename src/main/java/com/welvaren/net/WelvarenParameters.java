/*
 * Ordered request parameters kept in two parallel lists. add appends to both, so index i always
 * gives a matching pair, and duplicate keys are kept.
 */
package com.welvaren.net;

import java.util.ArrayList;

/**
 * 请求参数，按加入的顺序保存
 */
public class WelvarenParameters {
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int index) {
		return mKeys.get(index);
	}

	public String getValue(int index) {
		return mValues.get(index);
	}
}
