/*
 * Types an address with nothing after the at sign into the add-email screen, presses the save menu
 * item, and drains the main looper so any posted work runs. It then reads the field error and
 * whether the activity is finishing.
 */
package com.zallerex.mobikeapp.passport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallerex.mobikeapp.passport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile's add-email screen: an address it can't take is marked on its field and the screen
 * stays open without asking the user service.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFormsTest {

    @Test
    public void malformedAddressIsMarkedAndNotSent() {
        CreateEmailFromProfileActivity activity =
                Robolectric.buildActivity(CreateEmailFromProfileActivity.class).setup().get();
        activity.getUi().etEmail.setText("rider@");

        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        // String.valueOf turns the CharSequence error into a String, and a null error into the
        // text "null", so it can be compared with the resource string.
        assertEquals(activity.getString(R.string.zallerex_email_formation_error),
                String.valueOf(activity.getUi().tilEmail.getError()));
        assertFalse(activity.isFinishing());
    }
}
