/*
 * Checks that DialogFlowMananger shows queued dialogs one at a time and holds them back while
 * paused. Each test builds a manager over a lifecycle that always reports RESUMED and drops every
 * observer, so only the test's own pause and resume calls change its state. The Alert fake records
 * whether it is up and how often it was shown, and its dismiss reports back through the listener
 * the manager installed.
 */
package com.zallerex.infrastructure.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogFlowManangerTest {
    /**
     * Fake dialog: showIn marks it up and counts calls, so a test can tell a second show apart
     * from a dialog that simply stayed up.
     */
    static class Alert implements DialogController {
        boolean showing;
        int shown;
        DismissListener listener;

        @Override public void showIn(Context context) { showing = true; shown++; }
        @Override public boolean isDialogShowing() { return showing; }
        @Override public void setDismissListener(DismissListener l) { listener = l; }

        /**
         * Clears showing before notifying, so the listener is handed a dialog that already reports
         * itself as down.
         */
        void dismiss() {
            showing = false;
            if (listener != null) listener.onDismiss(this);
        }
    }

    private DialogFlowMananger manager() {
        Lifecycle lifecycle = new Lifecycle() {
            @Override public void addObserver(LifecycleObserver observer) { }
            @Override public void removeObserver(LifecycleObserver observer) { }
            @Override public State getCurrentState() { return State.RESUMED; }
        };
        return new DialogFlowMananger(RuntimeEnvironment.getApplication(), lifecycle);
    }

    @Test
    public void dialogsShowOneAfterAnother() {
        DialogFlowMananger flow = manager();
        Alert first = new Alert();
        Alert second = new Alert();
        flow.enqueueDialog(first);
        flow.enqueueDialog(second);
        // Enqueuing second a second time must not show it twice: the check on shown below expects
        // exactly 1 after first is dismissed.
        flow.enqueueDialog(second);
        assertTrue(first.showing);
        assertFalse(second.showing);

        first.dismiss();
        assertTrue(second.showing);
        assertEquals(1, second.shown);
    }

    @Test
    public void aPausedFlowWaitsForResume() {
        DialogFlowMananger flow = manager();
        Alert alert = new Alert();
        flow.pause();
        flow.enqueueDialog(alert);
        assertFalse(alert.showing);

        flow.resume();
        assertTrue(alert.showing);
    }
}
