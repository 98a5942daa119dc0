/*
 * Calls SslErrorDialogs.handleSslError with a RecordingHandler that writes each proceed and cancel
 * call into one string, so one assertion checks both the calls and their order. The
 * KEY_SSL_IGNORABLE setting in ServiceLocator's config picks the path. When it is off, the handler
 * is cancelled and no dialog appears. When it is on, an AlertDialog lets the rider choose.
 * resetSetting writes false back after each test because the config is shared static state.
 */
package com.zallerex.mobikeapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.SslErrorHandler;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zallerex.android.common.services.ServiceLocator;
import zallerex.android.common.services.Services;

/**
 * A web page's certificate error: the service settings that the app set up at start decide
 * whether the load stops at once or the rider may pass the error.
 */
@RunWith(RobolectricTestRunner.class)
public class SslErrorDialogsTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty record.
     */
    private final RecordingHandler handler = new RecordingHandler();

    @After
    public void resetSetting() {
        ServiceLocator.services.config.set(Services.Settings.KEY_SSL_IGNORABLE, false);
    }

    @Test
    public void certificateErrorStopsTheLoadUnlessIgnorable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SslErrorDialogs.Companion.handleSslError(activity, handler);
        assertEquals("cancel", handler.calls.toString());
        // No dialog was shown at any point in this test.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ignorableErrorLetsTheRiderProceedOrCancel() {
        ServiceLocator.services.config.set(Services.Settings.KEY_SSL_IGNORABLE, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The support AlertDialog needs AppCompat theme attributes, so the host gets an AppCompat
        // theme before the dialog is built.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);

        SslErrorDialogs.Companion.handleSslError(activity, handler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work before the record is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proceed", handler.calls.toString());

        // The same handler is used again, so its record keeps growing: "proceed" from the first
        // dialog followed by "cancel" from this one.
        SslErrorDialogs.Companion.handleSslError(activity, handler);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proceedcancel", handler.calls.toString());
    }

    /**
     * Overrides proceed and cancel only to record them, so the web view's real handling never
     * runs.
     */
    private static final class RecordingHandler extends SslErrorHandler {
        final StringBuilder calls = new StringBuilder();

        @Override
        public void proceed() {
            calls.append("proceed");
        }

        @Override
        public void cancel() {
            calls.append("cancel");
        }
    }
}
