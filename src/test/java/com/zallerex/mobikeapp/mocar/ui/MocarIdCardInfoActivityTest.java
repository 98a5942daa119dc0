/*
 * Checks the failed-attempt count of MocarIdCardInfoActivity: opening the screen without a
 * liveness license counts one failure, each cancelled capture result counts another, and the third
 * failure shows a dialog. The count carries over to a new activity instance, so it is kept beyond
 * a single screen.
 */
package com.zallerex.mobikeapp.mocar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The car sharing's face check: without a liveness license the check stays off, and each capture
 * that ends without a result counts as a failed attempt, the third of which offers the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class MocarIdCardInfoActivityTest {
    @Test
    public void theThirdFailedCaptureOffersTheUpload() throws InterruptedException {
        MocarIdCardInfoActivity activity = Robolectric.buildActivity(MocarIdCardInfoActivity.class).setup().get();
        // The short sleep gives work started during setup time to finish before the main looper is
        // drained; setup alone counts failure one here.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.idcard_verify_button).isEnabled());

        // Request code 100 with RESULT_CANCELED and no data is a capture that ended without a
        // result: failure two, and no dialog yet.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // The second cancelled capture is failure three, and the dialog appears.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aThirdFailureFromTheLicenseCheckOffersTheUploadToo() throws InterruptedException {
        MocarIdCardInfoActivity first = Robolectric.buildActivity(MocarIdCardInfoActivity.class).setup().get();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        first.onActivityResult(100, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // reopening the screen without a liveness license counts the third failure
        Robolectric.buildActivity(MocarIdCardInfoActivity.class).setup();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the second screen adds failure three to the first screen's two, so the dialog
        // shows.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
