/*
 * Drives a VoicePrintView with synthetic touch events inside a Robolectric activity that has the
 * record-audio permission granted, and counts what its two listeners hear. The data callback keeps
 * the saved file, counts too-short holds and fails the test on a timeout. The record listener
 * counts returns to idle.
 */
package com.meituan.android.yoda.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The voiceprint button records while held: a hold of over a second is saved as a WAV file and
 * handed on, a shorter one is dropped as too short.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePrintViewTest {

    private VoicePrintView view;
    private File saved;
    private int tooShort;
    private int idle;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted up front; without it, the test application would have no
        // microphone permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VoicePrintView(activity);
        activity.setContentView(view);
        view.setIVoiceRecordListener(new VoicePrintView.IVoiceRecordListener() {
            @Override
            public void transitionToRecording() {
            }

            @Override
            public void transitionToIdle() {
                idle++;
            }
        });
        view.setVoiceDataCallback(new VoicePrintView.VoiceDataCallback() {
            @Override
            public void onRecordTimeout() {
                // No test holds long enough to reach a record time limit, so a timeout fails the
                // test outright.
                throw new AssertionError("timeout");
            }

            @Override
            public void onRecordTooShort() {
                tooShort++;
            }

            @Override
            public void onRecordFinished(File file) {
                saved = file;
            }
        });
    }

    private void touch(int action) {
        // Each event uses the current uptime as both its down time and its event time, so the two
        // events of a short press are built at almost the same instant.
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void aLongHoldIsSavedAsWav() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        // Sleeps 100 ms past MIN_RECORD_MS so the hold is clearly longer than the minimum, even
        // with timer jitter.
        Thread.sleep(VoicePrintView.MIN_RECORD_MS + 100);
        touch(MotionEvent.ACTION_UP);
        // Waits up to 300 rounds of 10 ms, about three seconds, for the file, idling the main
        // looper each round so a callback delivered there can run.
        for (int i = 0; i < 300 && saved == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(saved);
        assertTrue(saved.getName().endsWith(".wav"));
        // A canonical WAV file starts with a 44-byte header, so any valid file, even one without
        // audio data, is at least that long.
        assertTrue(saved.length() >= 44);
        assertEquals(0, tooShort);
        assertEquals(1, idle);
    }

    @Test
    public void aShortPressIsTooShort() {
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        // One idle pass is enough here, because the too-short path needs no waiting, unlike the
        // save.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tooShort);
        assertEquals(1, idle);
        assertEquals(null, saved);
    }
}
