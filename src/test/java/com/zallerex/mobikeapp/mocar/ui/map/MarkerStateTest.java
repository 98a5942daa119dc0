/*
 * Checks that MarkerState keeps its stages linked. Setting only the selected stage fills the
 * loading and added stages from the objects the selection wraps. Setting a fresh loading stage
 * clears the stages built on the old load. A MarkerSeleted wraps a MarkerAdded, which wraps a
 * MarkerLoaded, which wraps the MarkerLoading, so the test builds them from the inside out.
 */
package com.zallerex.mobikeapp.mocar.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.squareup.picasso.Picasso;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.map.MarkerOption2;
import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The car rental map's marker stages: selecting a marker enters every stage it came through, and a
 * new load leaves the stages below it.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkerStateTest {
    @Test
    public void aSelectionSitsUnderItsLoadAndANewLoadLeavesIt() {
        MarkerState state = new MarkerState();
        // The option gets a real Picasso request from the test application because MarkerOption2
        // takes one; the loaded stage only needs this one option in its list.
        MarkerOption2 option = new MarkerOption2(
                Picasso.with(RuntimeEnvironment.getApplication()).load(R.drawable.mocar_radio_checked), 0.5f, 1f, true,
                null, null, false, new Location(39.9, 116.4, CoordinateType.GCJ02), "car", true);
        MarkerState.MarkerLoading loading = new MarkerState.MarkerLoading(
                new Location(39.9, 116.4, CoordinateType.GCJ02), 18f, 1L);
        MarkerState.MarkerAdded added = new MarkerState.MarkerAdded(
                new MarkerState.MarkerLoaded(Collections.singletonList(option), loading));

        // Only the selected stage is set, so the loading and added stages read below can come only
        // from the chain inside the selection.
        state.getSelectedState().setData(new MarkerState.MarkerSeleted(option, added));
        assertSame(loading, state.getLoadingState().getData());
        assertSame(added, state.getAddedState().getData());
        assertSame(option, state.getSelectedState().getNonNullData().getMarkerOption());

        MarkerState.MarkerLoading next = new MarkerState.MarkerLoading(
                new Location(39.91, 116.4, CoordinateType.GCJ02), 17f, 2L);
        // The new load differs from the old one in latitude, zoom and last argument (1 to 2).
        // Setting it replaces the loading stage and clears the loaded and selected stages that
        // were built on the old load.
        state.getLoadingState().setData(next);
        assertEquals(next, state.getLoadingState().getData());
        assertFalse(state.getLoadedState().hasData());
        assertFalse(state.getSelectedState().hasData());
    }
}
