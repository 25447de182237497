package com.zalvavel.cocos2dx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** What a device does by itself and Robolectric leaves to the caller. */
public class Device {

    /** Runs what other threads post to the main looper until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 20 second limit turns a hang into a failed assertion.
        long end = System.currentTimeMillis() + 20000;
        // Idling once before the first check lets work that is already posted count.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric runs posted tasks only when the looper is idled, so other threads' posts
            // wait for this loop.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Hands on each text that the view shows from now on. */
    public static void watch(TextView view, Consumer<String> shown) {
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Only this callback reports, once per change, with the whole new text.
            public void afterTextChanged(Editable s) {
                shown.accept(s.toString());
            }
        });
    }
}
