package com.welvaren.net;

import static com.zalvavel.cocos2dx.Device.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.welvaren.android.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The SDK's example, as a game that carries the SDK uses it, against the update server -Dserver: opens a page
 * through Welvaren, then checks for a new version of the client -DclientId, presses 下载 and prints the install
 * intent. Not part of the tests: run it by name, mvn test -Dtest=SdkExample (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	@Test
	public void run() throws Exception {
		String server = System.getProperty("server", "http://127.0.0.1:8080/");
		String clientId = System.getProperty("clientId", "demo");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Without a mounted card, pressing 下载 gives onNotSDCard instead of a download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		WelvarenParameters params = new WelvarenParameters();
		params.add("client_id", clientId);
		params.add("from", "示例");
		Welvaren.getInstance().openPage(game, server + "page.html", params);
		// Under Robolectric the started Intent is only recorded, so the page is built from it
		// here.
		PageActivity page = Robolectric.buildActivity(PageActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		System.out.println("PageActivity loads " + shadowOf((WebView) page.findViewById(R.id.v_page)).getLastLoadedUrl());

		new UpdateManager(game, new ListenerLog(), server).checkUpdateInfo(clientId);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog means there is no newer version or the check failed. ListenerLog has already
		// printed which.
		if (notice == null) {
			return;
		}
		System.out.println("dialog: " + shadowOf(notice).getTitle() + " / " + shadowOf(notice).getMessage() + " ["
				+ notice.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
				+ notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		System.out.println("press " + notice.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install Intent is started only after the download ends, so the main looper is idled
		// until it appears.
		idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		System.out.println("install: " + install.getAction() + " " + install.getDataString() + " " + install.getType());
		// The Intent's file URI points to the APK saved on the card.
		System.out.println("APK written: " + new File(install.getData().getPath()).length() + " bytes");
	}
}
