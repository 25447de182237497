package com.welvaren.net;

import java.util.ArrayList;
import java.util.List;

/** The SDK caller's listener in the tests and the example: notes and prints each callback. */
public class ListenerLog implements WelvarenVersionUpdateListener {
	/**
	 * Callback names in the order they arrive. The tests compare this list with an expected list,
	 * so an empty list means no callback came.
	 */
	public final List<String> calls = new ArrayList<String>();

	private void call(String name) {
		calls.add(name);
		System.out.println("listener: " + name);
	}

	public void onCheckVersionFailure() { call("onCheckVersionFailure"); }

	public void onNotNewVersion() { call("onNotNewVersion"); }

	public void onNetWorkError() { call("onNetWorkError"); }

	public void onCancelNormalUpdate() { call("onCancelNormalUpdate"); }

	public void onCancelForceUpdate() { call("onCancelForceUpdate"); }

	public void onNotSDCard() { call("onNotSDCard"); }
}
