/*
 * Creates a FaultBikeView in an activity with an empty callback, binds a car id and checks its two
 * layouts. After bindCar the ask layout is VISIBLE and the thanks layout INVISIBLE, a tap on the
 * no answer swaps them, and a second bindCar swaps them back. The question text comes from the
 * fault_just_close_fault_car string resource.
 */
package com.zallerex.mobikeapp.mocar.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sheet after a short car trip: it asks whether the car was faulty, and a "no" turns it to
 * the thanks at once; binding a car again asks anew.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultBikeViewTest {
    @Test
    public void askingThenAnsweringNoShowsTheThanks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is a callback with no arguments; it is left empty because the test
        // only reads view visibility.
        FaultBikeView sheet = new FaultBikeView(activity, () -> { });
        View root = sheet.getRootView();

        sheet.bindCar("car1");
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_fault_ask).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.layout_thanks).getVisibility());
        assertEquals(activity.getString(R.string.fault_just_close_fault_car),
                ((TextView) root.findViewById(R.id.txt_just_close_fault_bike)).getText().toString());

        root.findViewById(R.id.txt_no_fault).performClick();
        assertEquals(View.INVISIBLE, root.findViewById(R.id.layout_fault_ask).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_thanks).getVisibility());

        // Binding another car has to reset both layouts, or the sheet would open on the previous
        // car's thanks.
        sheet.bindCar("car2");
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_fault_ask).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.layout_thanks).getVisibility());
    }
}
