/*
 * Opens the pay web dialog over a minimal activity before each test, with a listener that records
 * pay and cancel calls as strings. pageChooses imitates the page by invoking the dialog's "pay"
 * handler with a PayInput. It then idles the main looper so posted callbacks and dismissal run.
 * Each test checks the recorded calls and whether the dialog is still showing.
 */
package com.zallerex.mobikeapp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.bridge.input.PayInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The cashier dialog: the page's pay choice reaches the caller once, and closing reports a cancel. */
@RunWith(RobolectricTestRunner.class)
public class PayWebDialogTest {

    /**
     * Robolectric builds activities through a public no-argument constructor, so this public
     * static subclass supplies one and passes false, false to the base constructor.
     */
    public static class Host extends ZallerexActivity {
        public Host() {
            super(false, false);
        }
    }

    private final List<String> events = new ArrayList<>();
    private PayWebDialog dialog;

    @Before
    public void openDialog() {
        dialog = new PayWebDialog(Robolectric.buildActivity(Host.class).setup().get());
        dialog.setListener(new PayWebDialog.PayProgressListener() {
            @Override
            public void onPay(int source) {
                events.add("pay " + source);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        dialog.show();
    }

    private void pageChooses(int source) {
        PayInput input = new PayInput();
        input.setPaySource(source);
        dialog.invoke("pay", null, input);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChosenSourceIsHandedOnOnceAndTheDialogCloses() {
        // Source 2 reaches onPay exactly once. With auto-dismiss left at its default, the dialog
        // is closed afterwards.
        pageChooses(2);

        assertEquals(Collections.singletonList("pay 2"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAutoDismissTheDialogStaysOpenAfterTheChoice() {
        // With auto-dismiss off, the same kind of choice still reaches onPay once, but closing is
        // left to the caller.
        dialog.setAutoDismiss(false);

        pageChooses(1);

        assertEquals(Collections.singletonList("pay 1"), events);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aCancelledChoiceOrClosingReportsOneCancel() {
        // A source of -1 is reported as a cancel. The later dismiss must not report a second one,
        // so events holds a single cancel.
        pageChooses(-1);
        dialog.dismiss();

        assertEquals(Collections.singletonList("cancel"), events);
    }
}
