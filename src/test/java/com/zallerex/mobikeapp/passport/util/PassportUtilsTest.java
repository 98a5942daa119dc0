/*
 * Checks the phone validator for the CN region: an 11-digit mobile number passes, while a
 * five-digit number and a non-numeric string both fail.
 */
package com.zallerex.mobikeapp.passport.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassportUtilsTest {

    @Test
    public void onlyANumberValidForItsCountryPasses() {
        assertTrue(PassportUtils.isValidPhoneNumber("13800138000", "CN"));
        assertFalse(PassportUtils.isValidPhoneNumber("12345", "CN"));
        assertFalse(PassportUtils.isValidPhoneNumber("not a number", "CN"));
    }
}
