/*
 * Checks that an empty verify comment overwrites a stored one, and that ID numbers are validated
 * by check digit and birth date.
 */
package com.zallerex.mobikeapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    @Test
    public void theEmptyVerifyCommentThatSignOutSetsClearsTheLastOne() {
        Application app = RuntimeEnvironment.getApplication();
        UserPreferences prefs = UserPreferences.getInstance();
        prefs.setVerifyComment(app, "Photo unclear");

        // clearUserData passes an empty comment on sign-out.
        prefs.setVerifyComment(app, "");

        assertEquals("", prefs.getVerifyComment(app));
        // The raw SharedPreferences file "user_info" is read as well, so the empty value must
        // actually be written, not only held in memory.
        assertEquals("", app.getSharedPreferences("user_info", 0).getString("verify_comment", ""));
    }

    @Test
    public void anIdCardIsCheckedByItsCheckDigitAndBirthDate() {
        UserPreferences prefs = UserPreferences.getInstance();
        // The second number differs from the first only in its last character, so the check digit
        // rejects it; the third has birth date 19491331, with month 13.
        assertTrue(prefs.isValidIdCard("11010519491231002X"));
        assertFalse(prefs.isValidIdCard("110105194912310021"));
        assertFalse(prefs.isValidIdCard("110105194913310021"));
    }
}
