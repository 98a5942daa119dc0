/*
 * Drives FaultBikeView inside a minimal ZallerexActivity host. After show is called with a bike id
 * and an order id, the question layout is visible and the thanks layout invisible. A click on the
 * no-fault answer swaps the two. The host goes through Robolectric's full setup so the view has a
 * live activity behind it.
 */
package com.zallerex.mobikeapp.ui.home;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The short-ride prompt: answering that the bike had no fault thanks the rider in place of the question. */
@RunWith(RobolectricTestRunner.class)
public class FaultBikeViewTest {

    /**
     * Concrete host activity for the test; both constructor flags are passed false, as in the
     * other home tests.
     */
    public static class Host extends ZallerexActivity {
        public Host() {
            super(false, false);
        }
    }

    @Test
    public void noFaultAnswerShowsTheThanks() {
        if (AppContext.get() == null) {
            AppContext.init(RuntimeEnvironment.getApplication());
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The callback does nothing; the test only looks at the view's own layouts.
        FaultBikeView view = new FaultBikeView(host, () -> { });
        view.show("b1", "o1");
        View ask = view.getRootView().findViewById(R.id.layout_fault_ask);
        View thanks = view.getRootView().findViewById(R.id.layout_thanks);
        assertEquals(View.VISIBLE, ask.getVisibility());
        assertEquals(View.INVISIBLE, thanks.getVisibility());

        // Both states use INVISIBLE rather than GONE, so each layout keeps its space while the
        // other is shown.
        view.getRootView().findViewById(R.id.txt_no_fault).performClick();
        assertEquals(View.INVISIBLE, ask.getVisibility());
        assertEquals(View.VISIBLE, thanks.getVisibility());
    }
}
