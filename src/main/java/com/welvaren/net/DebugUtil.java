/*
 * Sends the message to Android's log at debug level under the given tag.
 */
package com.welvaren.net;

import android.util.Log;

public class DebugUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
