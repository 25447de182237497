package com.zalvavel.cocos2dx;

import static com.zalvavel.cocos2dx.Device.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app's launcher as Android does, on a device with a card, READ_PHONE_STATE granted at install,
 * with the URL of the file to fetch (-Durl) as the Intent's data, and prints what the screen shows until the
 * download ends. Not part of the tests: run it by name, mvn test -Dtest=StartApp (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted here as a device grants it at install.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The launcher Intent comes from the manifest. The download URL goes on it as data, which
        // the download screen requires.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setData(Uri.parse(System.getProperty("url", "http://127.0.0.1:8080/game.zip")));
        System.out.println("start " + launch);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create();
        ProgressBar bar = controller.get().findViewById(R.id.down_pb);
        TextView tv = controller.get().findViewById(R.id.tv);
        // The watch starts after create, so every text the screen shows is printed with the bar's
        // progress and max.
        Device.watch(tv, text -> System.out.println("bar " + bar.getProgress() + "/" + bar.getMax() + "  tv: " + text));
        // The full lifecycle runs up to visible, since the download starts in onResume.
        controller.start().postCreate(null).resume().visible();
        // Stops on either final text. A hang fails after idleUntil's 20 seconds.
        idleUntil(() -> tv.getText().toString().matches("下载(完成|失败)"));
    }
}
