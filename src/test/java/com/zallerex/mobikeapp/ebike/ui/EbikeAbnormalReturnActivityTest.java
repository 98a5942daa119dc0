/*
 * EbikeAbnormalReturnActivity reports results through a static listener set on its Companion
 * before launch, not through an activity result. It receives a CheckGeoFenceResult as an intent
 * extra, and a click on btn_to_parking passes that result's value of 42 to onMplIdReceived once.
 * After that the static listener is cleared and the activity finishes.
 */
package com.zallerex.mobikeapp.ebike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.CheckGeoFenceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The abnormal-return screen: going to a parking area hands the geofence check's parking id back
 * to the screen that opened it, once, and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EbikeAbnormalReturnActivityTest {
    @Test
    public void goingToParkingHandsBackTheParkingIdAndCloses() {
        final List<Long> ids = new ArrayList<>();
        // The listener is static and must be set before the activity is built.
        EbikeAbnormalReturnActivity.Companion.setListener(new EbikeAbnormalReturnActivity.ResultListener() {
            @Override
            public void onOutOfCityReturn(boolean outOfCity) {
                // Throwing here fails the test if the out-of-city path runs instead.
                throw new AssertionError("no return was confirmed");
            }

            @Override
            public void onMplIdReceived(Long mplId) {
                ids.add(mplId);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EbikeAbnormalReturnActivity.class)
                .putExtra("orderId", "order-1")
                .putExtra("checkGeoFenceResult", new CheckGeoFenceResult(0, 0, 0, 0, 42L, 0L, 0.0, 0.0, 0.0));
        // The extras "orderId" and "checkGeoFenceResult" are the keys this activity reads.
        EbikeAbnormalReturnActivity activity = Robolectric.buildActivity(EbikeAbnormalReturnActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_to_parking).performClick();

        // A single entry shows that the id was delivered exactly once.
        assertEquals(1, ids.size());
        assertEquals(Long.valueOf(42L), ids.get(0));
        // The static listener is null afterwards, so each listener that is set receives at most
        // one hand-back.
        assertNull(EbikeAbnormalReturnActivity.Companion.getListener());
        assertTrue(activity.isFinishing());
    }
}
