/*
 * Feeds payment results straight into the monthly-pass list's onEvent. RESULT_CANCELED must leave
 * the list open. RESULT_OK must finish it with RESULT_OK and start the sync service, which the
 * test finds by draining every service the application started.
 */
package com.zallerex.mobikeapp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallerex.mobikeapp.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class I18nMonthlyPassActivityTest {

    /** A paid pass closes the list with RESULT_OK and syncs the account; any other result keeps it. */
    @Test
    public void onlyAPaidPassClosesTheListAndSyncs() {
        // Only get() is used, so the activity is never created, and onEvent has to work without
        // its views.
        I18nMonthlyPassActivity passes = Robolectric.buildActivity(I18nMonthlyPassActivity.class).get();

        passes.onEvent("pay", Activity.RESULT_CANCELED);
        assertFalse(passes.isFinishing());

        passes.onEvent("pay", Activity.RESULT_OK);
        assertTrue(passes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(passes).getResultCode());
        boolean synced = false;
        // getNextStartedService removes each intent it returns, so the loop drains the queue and
        // stops at null. The sync start counts wherever it sits among other started services.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            synced |= SyncService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(synced);
    }
}
