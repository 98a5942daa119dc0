/*
 * Checks how MinibusOrderDetailActivity renders an order: the test opens the screen for order
 * "o1", pushes a MiniBusOrderDetailResponse into the activity's RouteDetailViewModel, and reads
 * back the buttons, title, ticket code, bus line and stations.
 */
package com.zallerex.mobikeapp.minibus.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.view.View;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.minibus.data.MiniBus;
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderDetailResponse;
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderInfo;
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderInformation;
import com.zallerex.mobikeapp.minibus.data.MiniBusTicket;
import com.zallerex.mobikeapp.minibus.data.StationStopList;
import com.zallerex.mobikeapp.minibus.viewmodel.RouteDetailViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The minibus order screen: an order waiting for its start offers its ticket and cancelling and
 * shows its bus and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MinibusOrderDetailActivityTest {

    /**
     * The intent is built with a set-up plain Activity as its context, and the detail screen is
     * then fully set up from it.
     */
    private MinibusOrderDetailActivity open() {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(MinibusOrderDetailActivity.class,
                MinibusOrderDetailActivity.Companion.newIntent(parent, "o1")).setup().get();
    }

    @Test
    public void aWaitingOrderOffersItsTicketAndCancelling() {
        MinibusOrderDetailActivity activity = open();
        MiniBusOrderInfo empty = MiniBusOrderInfo.Companion.getEmptyInfo();
        // Status 1 gives the "Not on sale yet" title and shows both cancel and ticket; the empty
        // info only lends its origin to the order and both stops.
        MiniBusOrderInfo info = new MiniBusOrderInfo(new MiniBusOrderInformation("app1", 1),
                new MiniBus("B 1234", "Yutong", "white", "", 20), new MiniBusTicket(0, "T-1", ""),
                empty.origin, Collections.emptyList(),
                Arrays.asList(new StationStopList("s2", "Harbour", 0L, 0, 1, empty.origin),
                        new StationStopList("s1", "Station", 0L, 0, 0, empty.origin)));
        // ViewModelProviders.of on the activity returns the view model the activity itself holds,
        // so setting its order detail here updates the screen as a loaded answer would.
        ViewModelProviders.of(activity).get(RouteDetailViewModel.class).getOrderDetail()
                .setValue(new MiniBusOrderDetailResponse(info));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShowTicket).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty).getVisibility());
        assertEquals("Not on sale yet", activity.getTitle().toString());
        assertEquals("T-1", activity.getTicketCode());
        // The bus line joins plate, brand and colour with single spaces; the empty fourth field
        // and the 20 are not part of it.
        assertEquals("B 1234 Yutong white", ((TextView) activity.findViewById(R.id.tv_detail_bus)).getText().toString());
        // Station is second in the list yet shown first, so the order follows the stops' fifth
        // argument, 0 before 1, and not their list position.
        assertEquals("Station - Harbour", ((TextView) activity.findViewById(R.id.tv_detail_stations)).getText().toString());
    }
}
