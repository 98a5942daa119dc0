/*
 * Checks MocarDriveIdVerifyActivity's starting state and its web fallback: the submit button
 * starts disabled, and tapping the error hint starts a web view whose URL contains "#/DLAuth" and
 * finishes this activity.
 */
package com.zallerex.mobikeapp.mocar.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The car sharing's driving licence check: nothing can be sent before a photo is taken, and the
 * rider may upload the licence on the web page instead, which replaces this screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MocarDriveIdVerifyActivityTest {
    @Test
    public void theLicenceCanBeUploadedOnTheWebInstead() {
        MocarDriveIdVerifyActivity activity = Robolectric.buildActivity(MocarDriveIdVerifyActivity.class).setup().get();
        // No photo has been taken yet, so submitting must be off.
        assertFalse(activity.findViewById(R.id.submitDrivingIdButton).isEnabled());

        activity.findViewById(R.id.errorHint).performClick();
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertTrue(upload.getStringExtra("com.zallerex.extra.webview.url").contains("#/DLAuth"));
        // isFinishing is already true right after the click, so the screen closes as the web page
        // opens.
        assertTrue(activity.isFinishing());
    }
}
