/*
 * Shows the discount dialog in a host activity, sends it the "close" command and checks two
 * things: the listener given to newInstance runs once, and the fragment is gone from the manager
 * under its tag.
 */
package com.zallerex.mobikeapp.ebike.ui.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zallerex.mobikeapp.ui.home.FaultBikeViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discount page: its "close" command tells the listener and closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class DiscountDialogFragmentTest {
    @Test
    public void closeCommandTellsTheListenerAndDismisses() {
        // The host activity is borrowed from another test because it offers a support fragment
        // manager.
        FaultBikeViewTest.Host host = Robolectric.buildActivity(FaultBikeViewTest.Host.class).setup().get();
        // A one-slot array serves as the counter, because a lambda can only capture effectively
        // final locals.
        int[] closed = {0};
        DiscountDialogFragment dialog = DiscountDialogFragment.DiscountDialogCompanion.newInstance(
                "http://127.0.0.1/discount", () -> closed[0]++);
        dialog.show(host.getSupportFragmentManager(), "discount");
        // show only queues a transaction, so it is run here to attach the dialog before the
        // command is sent.
        host.getSupportFragmentManager().executePendingTransactions();

        dialog.dispatchCommand("close", null, null);
        // The dismissal is queued in the same way, and the tag lookup below is null only after it
        // runs.
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, closed[0]);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("discount"));
    }
}
