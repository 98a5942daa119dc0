/*
 * Drives the two car rental list adapters through real inflated rows under Robolectric.
 * CarListAdapter records a tapped car as its selection right away, but calls its callback with the
 * car and type only after setSelectedType has given it a type; binding a row again shows the radio
 * image for the current selection. CarReturnListAdapter takes the parkings, a reference location
 * and a callback. Its getView fills each row's name, address, distance and full marker, reuses a
 * view passed in, and calls back with the row's parking on a click.
 */
package com.zallerex.mobikeapp.mocar.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarInfo;
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarType;
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The car rental lists: the cars of a parking, picked with a tap once a car type is chosen, and
 * the parkings to return a car to, with their distance and whether they are full.
 */
@RunWith(RobolectricTestRunner.class)
public class CarListAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTappedCarIsPickedOnlyWithATypeAndShownChecked() {
        List<Object[]> picked = new ArrayList<>();
        // The callback stores each call's car and type so the test can check both whether it fired
        // and with what; it returns Unit because it is a Kotlin function type.
        CarListAdapter adapter = new CarListAdapter((car, type) -> {
            picked.add(new Object[]{car, type});
            return kotlin.Unit.INSTANCE;
        });
        MocarParkingCarInfo car = new MocarParkingCarInfo(60, 120, "c1", "B12345");
        adapter.getData().add(car);
        FrameLayout parent = new FrameLayout(app);
        CarListViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // shadowOf on the drawable gives the resource id it was created from, which is how the
        // unchecked and checked states are told apart.
        assertEquals(R.drawable.mocar_radio_unchecked, shadowOf(holder.getRadioImage().getDrawable()).getCreatedFromResId());

        // With no type set yet, the tap only records the car as selected and the callback list
        // stays empty.
        holder.itemView.performClick();
        assertTrue(picked.isEmpty());
        assertSame(car, adapter.getSelectedCar());

        MocarParkingCarType type = new MocarParkingCarType(3, 0.0, "", "", Arrays.asList(car), 0.0, "", 5, 0.0, 0.0, "");
        adapter.setSelectedType(type);
        holder.itemView.performClick();
        assertEquals(1, picked.size());
        assertSame(car, picked.get(0)[0]);
        assertSame(type, picked.get(0)[1]);
        // Binding again makes the row read the current selection, so it now shows the checked
        // image.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(R.drawable.mocar_radio_checked, shadowOf(holder.getRadioImage().getDrawable()).getCreatedFromResId());

        // clear empties both the data and the selection, so a stale pick cannot outlive the list
        // it came from.
        adapter.clear();
        assertNull(adapter.getSelectedCar());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void returnPointsShowTheirDistanceAndWhetherTheyAreFull() {
        // here is only the reference point for distances; it is not in the adapter's list.
        MocarParkingLocation here = new MocarParkingLocation("010", 1, "Here", "", 10, 0, 116.4, 39.9);
        // far is 0.0135 degrees of latitude north of here; at roughly 111 km per degree that is
        // about 1.5 km, shown as "1.5km". Its two counts are equal (8 and 8), which shows the full
        // marker.
        MocarParkingLocation far = new MocarParkingLocation("010", 2, "North", "1 North St", 8, 8, 116.4, 39.9135);
        // near is 0.001 degrees north, about 111 m, so its distance is shown in metres. Its counts
        // 8 and 2 differ, so it gets no full marker.
        MocarParkingLocation near = new MocarParkingLocation("010", 3, "Corner", "2 Side St", 8, 2, 116.4, 39.901);
        List<MocarParkingLocation> chosen = new ArrayList<>();
        CarReturnListAdapter adapter = new CarReturnListAdapter(app, Arrays.asList(far, near), here.getLocation(), p -> {
            chosen.add(p);
            return kotlin.Unit.INSTANCE;
        });
        FrameLayout parent = new FrameLayout(app);

        // With no view to reuse, getView inflates a new row.
        View farRow = adapter.getView(0, null, parent);
        assertEquals("North", ((TextView) farRow.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("1 North St", ((TextView) farRow.findViewById(R.id.textViewLocation)).getText().toString());
        assertEquals("1.5km", ((TextView) farRow.findViewById(R.id.textViewDistance)).getText().toString());
        assertEquals(View.VISIBLE, farRow.findViewById(R.id.imageViewGroup).getVisibility());

        // Passing the first row back as the view to reuse must return that same view. So getView
        // has to reset every field, or far's values would stay on near's row.
        View nearRow = adapter.getView(1, farRow, parent);
        assertSame(farRow, nearRow);
        String distance = ((TextView) nearRow.findViewById(R.id.textViewDistance)).getText().toString();
        // The exact metres depend on the distance formula, so any text from 100m to 119m passes;
        // the assertion message shows the actual text on failure.
        assertTrue(distance, distance.matches("1[01][0-9]m"));
        assertEquals(View.GONE, nearRow.findViewById(R.id.imageViewGroup).getVisibility());

        // The click is tied to the row's current parking, so after reuse it reports near, not far.
        nearRow.performClick();
        assertEquals(Arrays.asList(near), chosen);
    }
}
