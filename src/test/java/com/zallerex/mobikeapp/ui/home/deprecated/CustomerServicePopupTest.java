/*
 * Builds CustomerServicePopup straight on the application context with two open-from values and
 * inspects its root view. From 0 the deposit entry is missing from the tree. From 6 it is visible
 * and sits directly under the root. The native parking item is missing in both cases.
 */
package com.zallerex.mobikeapp.ui.home.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The customer service sheet: the deposit entry stays only when the sheet is opened from source 6,
 * and the native parking report is never offered.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServicePopupTest {

    /**
     * Each call builds a fresh popup, so the two cases share no views.
     */
    private static CustomerServicePopup open(int openFrom) {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        return new CustomerServicePopup(app, openFrom);
    }

    @Test
    public void depositEntryOnlyFromSourceSix() {
        CustomerServicePopup fromHome = open(0);
        // assertNull means the entry is missing from the view tree altogether, not merely hidden.
        assertNull(fromHome.rootView.findViewById(R.id.report_deposit));
        assertNull(fromHome.rootView.findViewById(R.id.report_issue_item_native));

        CustomerServicePopup fromSix = open(6);
        View deposit = fromSix.rootView.findViewById(R.id.report_deposit);
        assertEquals(View.VISIBLE, deposit.getVisibility());
        // The parent check pins the deposit entry to the root's first level rather than somewhere
        // nested deeper.
        assertSame(fromSix.rootView, deposit.getParent());
        assertNull(fromSix.rootView.findViewById(R.id.report_issue_item_native));
    }
}
