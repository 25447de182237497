/*
 * Runs DownloadActivity through Robolectric against a local StubServer serving a 300 KB random
 * file, and records each request's Range header through a filter. The tests check a whole download
 * against the bytes on disk, a pause followed by a resume that continues with a Range request from
 * the saved length, and the failure text for an unreachable URL.
 */
package com.zalvavel.cocos2dx;

import static com.zalvavel.cocos2dx.Device.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpContext server;
    /**
     * Server threads append while the test thread reads; a missing header is stored as "null" by
     * String.valueOf.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /**
     * 300 * 1024 = 307200 bytes, the total the progress text must show.
     */
    private byte[] original = new byte[300 * 1024];
    private File saved;

    @Before
    public void setUp() throws Exception {
        // as a device with a card, where READ_PHONE_STATE is granted at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new Random(1).nextBytes(original);
        Files.write(new File(folder.getRoot(), "data.zip").toPath(), original);
        server = StubServer.start(0, folder.getRoot());
        server.getFilters().add(Filter.beforeHandler("ranges", exchange -> ranges.add(String.valueOf(exchange.getRequestHeaders().getFirst("Range")))));
        saved = new File(Environment.getExternalStorageDirectory(), "data.zip");
    }

    @After
    public void tearDown() {
        server.getServer().stop(0);
    }

    private static ActivityController<DownloadActivity> launcher(String url) {
        return Robolectric.buildActivity(DownloadActivity.class, new Intent(Intent.ACTION_MAIN, Uri.parse(url)));
    }

    private String url() {
        return "http://127.0.0.1:" + server.getServer().getAddress().getPort() + "/data.zip";
    }

    /** Whether this process still has the file open. */
    private static boolean held(File file) {
        // Needs a /proc file system, as on Linux, where listFiles would otherwise give null. A
        // descriptor that closes during the loop throws and is skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.isSameFile(fd.toPath(), file.toPath())) {
                    return true;
                }
            } catch (IOException closed) {
            }
        }
        return false;
    }

    @Test
    public void downloadsWholeFile() throws Exception {
        ActivityController<DownloadActivity> controller = launcher(url()).create();
        List<String> shown = new ArrayList<String>();
        // Watching before start catches every text, including the first update after resume starts
        // the download.
        Device.watch(controller.get().findViewById(R.id.tv), shown::add);
        controller.start().resume();
        idleUntil(() -> shown.contains("下载完成"));

        // The first text already shows the 307200 total, so the maximum from message 0 arrived
        // before any progress.
        assertTrue(shown.get(0), shown.get(0).matches("已下载：\\d+/307200 字节，速度：\\d+KB/s"));
        ProgressBar bar = controller.get().findViewById(R.id.down_pb);
        assertEquals(original.length, bar.getMax());
        assertEquals(original.length, bar.getProgress());
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
        // Exactly two requests are expected, and neither carries a Range header.
        assertEquals(Arrays.asList("null", "null"), ranges);
        Thread.sleep(500);
        // After a short wait for the writer, the saved file must no longer be open in this
        // process.
        assertFalse(held(saved));
    }

    @Test
    public void pausesWithScreenAndResumesWithRange() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        server.getFilters().add(Filter.beforeHandler("hold the download until the screen has gone", exchange -> {
            try {
                // The ranges filter runs first, so this sees 2 during the second request and holds
                // it until the screen has paused.
                if (ranges.size() == 2) {
                    held.await();
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }));
        ActivityController<DownloadActivity> controller = launcher(url()).setup();
        controller.pause();
        held.countDown();
        // Waits for the released request to write something and settle; the length then is where
        // the pause left the file.
        idleUntil(() -> saved.length() > 0);
        Thread.sleep(500);
        long pausedAt = saved.length();
        assertTrue(pausedAt < original.length);

        controller.resume();
        TextView tv = controller.get().findViewById(R.id.tv);
        idleUntil(() -> tv.getText().toString().equals("下载完成"));
        // The fourth request resumes from the paused length, and its end is the file's length.
        assertEquals("bytes=" + pausedAt + "-" + original.length, ranges.get(3));
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void unreachableUrlShowsFailure() throws Exception {
        // Port 1 normally refuses the connection, so message 99's failure text must appear.
        TextView tv = launcher("http://127.0.0.1:1/data.zip").setup().get().findViewById(R.id.tv);
        idleUntil(() -> tv.getText().toString().equals("下载失败"));
    }
}
