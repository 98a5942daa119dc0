/*
 * Runs a CaptchaCallback against a local YodaServer stub and checks what reaches a
 * RecordingCallback. setUp points network calls at the stub through a system property, clears the
 * notify URL and registers one verification for rc-1 whose expected answer is AB12. Each test then
 * submits an answer and polls until the listener has been answered.
 */
package com.meituan.android.yoda.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.RecordingCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.PluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.yoda.YodaServer;

/**
 * A captcha answer goes to the verification server: a right one brings the server's response code
 * to the listener once the flow's notify URL was told, a wrong one the server's error.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaCallbackTest {

    private YodaServer server;
    private FragmentActivity activity;
    private final RecordingCallback listener = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        server = new YodaServer();
        // The stub's start result is published under YodaServer.SETTING, and tearDown clears it
        // again, so no later test reaches a stopped server.
        System.setProperty(YodaServer.SETTING, server.start());
        // Clears any notify URL that an earlier test left on the process-wide PluginManager
        // singleton.
        PluginManager.getInstance().setNotifyUrl(null);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NetworkHelper.getInstance().init(activity);
        server.addVerification("rc-1", "1", "captchacode", "AB12");
    }

    @After
    public void tearDown() {
        System.clearProperty(YodaServer.SETTING);
        server.stop();
    }

    private void await() throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, and runs main-looper tasks on each
        // round so that answers delivered on the main thread reach the listener. If no answer ever
        // comes, the asserts below fail.
        for (int i = 0; i < 500 && !listener.answered(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rightAnswerBringsTheResponseCode() throws Exception {
        new CaptchaCallback(activity, listener, "AB12", "rc-1").onVerifyResult(null, "rc-1");
        await();
        assertNull(listener.error);
        // The stub holds a response code for rc-1 only after a correct answer, so it must be
        // non-null before it is compared.
        assertNotNull(server.responseCode("rc-1"));
        assertEquals(server.responseCode("rc-1"), listener.response);
        assertTrue(server.isNotified("rc-1"));
    }

    @Test
    public void wrongAnswerBringsTheServersError() throws Exception {
        new CaptchaCallback(activity, listener, "XXXX", "rc-1").onVerifyResult(null, "rc-1");
        await();
        assertNull(listener.response);
        // The listener gets the server's error code unchanged.
        assertEquals(121020, listener.error.code);
        assertNull(server.responseCode("rc-1"));
    }
}
