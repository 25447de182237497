/*
 * Checks Utility's query parsing and how a failed request is reported.
 */
package com.welvaren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void parseUrlDecodesQueryOnly() {
		// The fragment is dropped, + decodes to a space, and both empty= and flag map to "",
		// giving three keys.
		Bundle values = Utility.parseUrl("welvaren://close?msg=%E5%A5%BD+ok&empty=&flag#frag=1");
		assertEquals("好 ok", values.getString("msg"));
		assertEquals("", values.getString("empty"));
		assertEquals("", values.getString("flag"));
		assertEquals(3, values.size());
		assertTrue(Utility.parseUrl("welvaren://close").isEmpty());
	}

	@Test
	public void openUrlFailureThrows() {
		try {
			// Port 1 on loopback normally refuses connections, so a WelvarenException is expected.
			Utility.openUrl(null, "http://127.0.0.1:1/service/version/get_info", "GET", new WelvarenParameters(), null);
			fail();
		} catch (WelvarenException e) {
			// the request failed
		}
	}
}
