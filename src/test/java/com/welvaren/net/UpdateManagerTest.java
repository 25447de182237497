/*
 * Runs UpdateManager against a local StubServer whose folder holds one subfolder per client ID,
 * each with <version>.apk files and an optional force marker. Each test publishes files, runs the
 * check as the SDK's caller does, presses dialog buttons and idles the main looper. It then
 * asserts the install Intent, the saved APK, toasts and the callbacks that ListenerLog recorded.
 */
package com.welvaren.net;

import static com.zalvavel.cocos2dx.Device.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.welvaren.android.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpContext server;
	private String base;
	private Activity activity;
	private final ListenerLog listener = new ListenerLog();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, so base is built from the port actually bound;
		// tearDown stops the server.
		server = StubServer.start(0, folder.getRoot());
		base = "http://127.0.0.1:" + server.getServer().getAddress().getPort() + "/";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.getServer().stop(0);
	}

	private byte[] publish(String dir, String file, int size) throws Exception {
		byte[] content = new byte[size];
		// Seeding Random with the size makes the bytes repeatable, and the returned array lets a
		// test compare the saved download with it.
		new Random(size).nextBytes(content);
		File target = new File(folder.getRoot(), dir + "/" + file);
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), content);
		return content;
	}

	/** Runs the check as the SDK's caller does and gives the notice dialog it shows, if any. */
	private AlertDialog check(String server, String clientId) {
		new UpdateManager(activity, listener, server).checkUpdateInfo(clientId);
		// Gives the newest dialog Robolectric has seen, which may be an earlier one if this check
		// showed none.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private AlertDialog check(String clientId) {
		return check(base, clientId);
	}

	private static void press(AlertDialog dialog, int which, String label) {
		// Checks the label first, so a press cannot land on the wrong choice, such as 以后再说 instead
		// of 下载.
		assertEquals(label, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		// Runs what the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		byte[] apk = publish("game", "2.0.apk", 50000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(check("game"), DialogInterface.BUTTON_POSITIVE, "下载");
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(R.id.progress));
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent install = shadowOf(activity).getNextStartedActivity();
		// The APK is expected on the card under the client ID, game.apk, not under its version
		// name 2.0.apk.
		File saved = new File(Environment.getExternalStorageDirectory(), "game.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + saved, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertEquals(Arrays.asList(), listener.calls);
	}

	@Test
	public void failedDownloadTellsListener() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		publish("game", "2.0.apk", 10);
		AlertDialog notice = check("game");
		// Deleting the APK after the notice appears makes the server answer 404 for the download
		// URL it already gave.
		new File(folder.getRoot(), "game/2.0.apk").delete();
		press(notice, DialogInterface.BUTTON_POSITIVE, "下载");
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		idleUntil(() -> !listener.calls.isEmpty());
		assertFalse(progress.isShowing());
		assertEquals(Arrays.asList("onNetWorkError"), listener.calls);
	}

	@Test
	public void cancelStopsDownload() throws Exception {
		CountDownLatch held = new CountDownLatch(1);
		// Blocks the server thread that handles the .apk request until the latch opens, so 取消 is
		// pressed while the download waits.
		server.getFilters().add(Filter.beforeHandler("hold the APK until 取消", exchange -> {
			try {
				if (exchange.getRequestURI().getPath().endsWith(".apk")) {
					held.await();
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}));
		publish("game", "2.0.apk", 50000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(check("game"), DialogInterface.BUTTON_POSITIVE, "下载");
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE, "取消");
		held.countDown();
		// Lets the released request finish and its posted work run, so the missing install Intent
		// shows the cancel held.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Arrays.asList("onCancelNormalUpdate"), listener.calls);
	}

	@Test
	public void answersWithoutUpdate() throws Exception {
		publish("same", "1.0.apk", 10);
		publish("bad/service/version", "get_info", 10);
		check("same");
		check("nobody");
		check(base + "bad/", "bad");
		check(base + "none/", "same");
		// In order: "same" has version 1.0; "nobody" has no APK (versionCode "0"); "bad" gets the
		// published random bytes instead of JSON; "none" gets a 404.
		assertEquals(Arrays.asList("onNotNewVersion", "onCheckVersionFailure", "onNetWorkError", "onNetWorkError"), listener.calls);
	}

	@Test
	public void versionsCompareByNumber() throws Exception {
		// With 1.9 installed, the test expects 1.10 to count as newer, comparing numbers, whereas
		// a string comparison puts "1.10" below "1.9".
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
		publish("game", "1.10.apk", 10);
		assertEquals("有最新的软件包哦，亲快下载吧~", shadowOf(check("game")).getMessage());
	}

	@Test
	public void normalUpdateLaterOrNoCard() throws Exception {
		publish("game", "2.0.apk", 10);
		// This test never marks the card as mounted, so the second check's 下载 reports onNotSDCard
		// and shows a toast.
		press(check("game"), DialogInterface.BUTTON_NEGATIVE, "以后再说");
		press(check("game"), DialogInterface.BUTTON_POSITIVE, "下载");
		assertEquals("没有找到可用的存储卡", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("onCancelNormalUpdate", "onNotSDCard"), listener.calls);
	}

	@Test
	public void forcedUpdateExitOrNoCard() throws Exception {
		publish("game", "2.0.apk", 10);
		// An empty force file makes the same version a forced update, whose negative button is 退出.
		publish("game", "force", 0);
		press(check("game"), DialogInterface.BUTTON_NEGATIVE, "退出");
		press(check("game"), DialogInterface.BUTTON_POSITIVE, "下载");
		assertEquals(Arrays.asList("onCancelForceUpdate", "onNotSDCard"), listener.calls);
	}
}
