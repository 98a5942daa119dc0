/*
 * Opens CreatePwdActivity and FirstBindEmailActivity, types input their rules refuse, presses
 * next, and checks the toast and that the activity keeps running. The next button is already
 * enabled for a letters-only password, so the refusal comes on click, not from a disabled button.
 */
package com.zallerex.mobikeapp.passport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallerex.mobikeapp.passport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-up steps after a new rider's first sign-in: a password or e-mail address the rules
 * refuse is told to the rider and the screen stays open without asking the user service.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupStepsTest {

    @Test
    public void passwordWithoutDigitIsRefused() {
        CreatePwdActivity activity = Robolectric.buildActivity(CreatePwdActivity.class).setup().get();
        activity.getUi().etInput.setText("onlyletters");
        assertTrue(activity.getUi().btNext.isEnabled());

        activity.getUi().btNext.performClick();
        // Idling the main looper lets the click's handling and toast run before the latest toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.zallerex_password_formation_error), ShadowToast.getTextOfLatestToast());
        // isFinishing staying false shows the refused input did not close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void malformedEmailIsRefused() {
        FirstBindEmailActivity activity = Robolectric.buildActivity(FirstBindEmailActivity.class).setup().get();
        // "rider@" has nothing after the at sign, so the address check must refuse it.
        activity.getUi().etInput.setText("rider@");

        activity.getUi().btNext.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.zallerex_email_formation_error), ShadowToast.getTextOfLatestToast());
        // The e-mail screen shows its own message resource, separate from the password one.
        assertFalse(activity.isFinishing());
    }
}
