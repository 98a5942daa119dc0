/*
 * Drives the taxi form view inside a set-up Robolectric activity and checks two things. Before any
 * tap the form is in option type 1 with the time group hidden, and tapping the book option
 * switches it to type 2 and shows that group. Tapping the start, end, time and location rows must
 * call the matching FormListener methods in tap order.
 */
package com.zallerex.mobikeapp.taxi.widget.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.taxi.widget.TaxiFormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The taxi form: a booking shows the time row, and each row tells its host what was tapped. */
@RunWith(RobolectricTestRunner.class)
public class FormViewTest {
    @Test
    public void bookingShowsTheTimeAndRowsReachTheHost() {
        // The form is built on a real, set-up activity so that inflating its layout and finding
        // its view ids work.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormView form = new FormView(activity);
        // Each callback appends one fixed name, so a single string comparison at the end proves
        // both which callback fired and in what order.
        final List<String> taps = new ArrayList<>();
        form.setFormListener(new TaxiFormView.FormListener() {
            @Override
            public void onTimeClick() {
                taps.add("time");
            }

            @Override
            public void onLocationClick() {
                taps.add("location");
            }

            @Override
            public void onStartPointClick() {
                taps.add("start");
            }

            @Override
            public void onEndPointClick() {
                taps.add("end");
            }
        });
        // In the starting option type 1 the time row is GONE, so it takes no space.
        assertEquals(1, form.getOptionType());
        assertEquals(View.GONE, form.findViewById(R.id.taxi_form_time_group).getVisibility());

        form.findViewById(R.id.taxi_form_option_book).performClick();
        assertEquals(2, form.getOptionType());
        assertEquals(View.VISIBLE, form.findViewById(R.id.taxi_form_time_group).getVisibility());

        // The four taps must come in this order to give [start, end, time, location]; a listener
        // wired to the wrong row shows up as a swapped entry.
        form.findViewById(R.id.taxi_form_start).performClick();
        form.findViewById(R.id.taxi_form_end).performClick();
        form.findViewById(R.id.taxi_form_time_group).performClick();
        form.findViewById(R.id.taxi_form_location).performClick();
        assertEquals("[start, end, time, location]", taps.toString());
    }
}
