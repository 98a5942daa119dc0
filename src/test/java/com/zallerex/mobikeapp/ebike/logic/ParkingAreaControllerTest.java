/*
 * Builds a ParkingAreaController from a view model, a marker layer and a host made by
 * NearbyMarkerLayerTest helpers, plus a ParkAreaAwardSelectionPanel over an inflated
 * EbikePrizeBinding. Setting the model's panel state to a marker selected as OUT_OF_CITY_SELECTION
 * must reach the panel: its selection subject becomes true and its title shows the out-of-city
 * string. The test keeps no reference to the controller, so the outcome is observed only through
 * the model and the panel.
 */
package com.zallerex.mobikeapp.ebike.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.SpockFenceInfo;
import com.zallerex.mobikeapp.databinding.EbikePrizeBinding;
import com.zallerex.mobikeapp.ebike.viewmodel.EBikeParkingAreaViewModel;
import com.zallerex.mobikeapp.ebike.viewmodel.ParkingAreaMakerSelectType;
import com.zallerex.mobikeapp.ebike.viewmodel.ParkingAreaMarkerSelected;
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel;
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyMarkerLayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A parking area picked on the e-bike map is shown in the selection panel. */
@RunWith(RobolectricTestRunner.class)
public class ParkingAreaControllerTest {

    @Test
    public void outOfCitySelectionShowsItsNoticeInThePanel() {
        ZallerexActivity host = NearbyMarkerLayerTest.newHost();
        // The panel reads its views from this binding, so the title checked at the end is
        // ui.title.
        EbikePrizeBinding ui = DataBindingUtil.inflate(LayoutInflater.from(host),
                R.layout.bike_common_park_award_layout, null, false);
        ParkAreaAwardSelectionPanel panel = new ParkAreaAwardSelectionPanel(host, new FrameLayout(host), ui);
        EBikeParkingAreaViewModel model = new EBikeParkingAreaViewModel();
        new ParkingAreaController(model, NearbyMarkerLayerTest.newLayer(host), panel, host);

        SpockFenceInfo fence = new SpockFenceInfo("", "17", "116.3975,39.9087", "", Collections.emptyList(),
                Collections.emptyList(), 7, "Outside", 0);
        // The checks follow directly with no looper idle, so the state must reach the panel
        // synchronously.
        model.getPanelState().setData(new ParkingAreaMarkerSelected(fence, ParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION));

        // The selection subject's current value is true once a selection has been shown.
        assertTrue(panel.getSelectionSubject().getValue());
        assertEquals(host.getString(R.string.zallerex_ebike_search_result_out_of_city_title), ui.title.getText().toString());
    }
}
