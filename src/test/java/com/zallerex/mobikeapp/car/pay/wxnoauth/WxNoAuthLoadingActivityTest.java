/*
 * Starts the password-free payment screen with a close answer of code 1011 through startAutoRenew.
 * It then builds the started intent into the real screen and checks that a dialog shows the
 * during-ride reason while the screen stays open.
 */
package com.zallerex.mobikeapp.car.pay.wxnoauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Turning password-free payment off during a ride: the close answer 1011 explains it in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class WxNoAuthLoadingActivityTest {
    @Test
    public void closeRefusedDuringARideShowsTheReason() {
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // false together with this answer leads to the close-refused case. The three result
        // callbacks are no-ops because only the dialog is checked.
        WxNoAuthLoadingActivity.startAutoRenew(caller, false, "{\"code\":1011}", new WxNoAuthLoadingActivity.PayResultCallback() {
            @Override public void onClosed() { }
            @Override public void onOpened() { }
            @Override public void onFailed() { }
        });
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(WxNoAuthLoadingActivity.class.getName(), started.getComponent().getClassName());

        WxNoAuthLoadingActivity activity = Robolectric.buildActivity(WxNoAuthLoadingActivity.class, started).setup().get();
        // Idling the main looper runs work the screen posted during setup, so the dialog is up
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the standard message view of an AlertDialog.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.close_wx_error_with_trip_error), message.getText().toString());
        // The screen stays open while the reason is shown.
        assertFalse(activity.isFinishing());
    }
}
