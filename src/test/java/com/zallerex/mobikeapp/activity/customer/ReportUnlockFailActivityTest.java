/*
 * Starts the unlock-failure report with no extras and follows the scan path. The submit button
 * starts disabled, and tapping the scan view launches the QR scanner for a result. A RESULT_OK
 * answer carrying a code then puts that code in the report title and enables submit.
 */
package com.zallerex.mobikeapp.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportUnlockFailActivityTest {

    @Test
    public void withoutALastRideTheReportWaitsForAScannedBikeId() {
        ReportUnlockFailActivity activity = Robolectric.buildActivity(ReportUnlockFailActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.unlock_fail_issue_submit_button).isEnabled());

        activity.findViewById(R.id.scanner_bike_id).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScannerActivity.class.getName(), scan.getComponent().getClassName());

        // receiveResult matches the reply to the intent that was started, so onActivityResult gets
        // the request code the activity used when it launched the scanner.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("com.zallerex.extra.scanner.code", "8640123456"));

        assertEquals("8640123456", ((TextView) activity.findViewById(R.id.report_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.unlock_fail_issue_submit_button).isEnabled());
    }
}
