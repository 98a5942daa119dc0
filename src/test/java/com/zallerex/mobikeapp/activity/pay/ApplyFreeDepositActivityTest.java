/*
 * Checks only that the manifest declares the credit application screen. An explicit intent for the
 * class is resolved against Robolectric's package manager and must name that same class.
 */
package com.zallerex.mobikeapp.activity.pay;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The credit application screen opens from the manifest. Its onCreate asks the passport's status,
 * which reads the hidden register-info store, so the form is not created here.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyFreeDepositActivityTest {

    @Test
    public void theManifestOpensTheApplicationScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyFreeDepositActivity.class);
        // resolveActivity returns null when the manifest lacks the activity. A missing entry then
        // fails on the next line with a NullPointerException rather than an assertion message.
        ComponentName screen = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(ApplyFreeDepositActivity.class.getName(), screen.getClassName());
    }
}
