/*
 * Sets a riding e-bike state on the shared ServiceHolder, then reads the last order and bike ids
 * back from the SaveMeLastRideStore singleton. This shows the store picks up the riding state from
 * the holder; the test never hands the ride to the store itself.
 */
package com.zallerex.mobikeapp.ui;

import static org.junit.Assert.assertEquals;

import com.zallerex.mobikeapp.api.ServiceHolder;
import com.zallerex.mobikeapp.data.AnnotatedTime;
import com.zallerex.mobikeapp.data.BikeInfo;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.EBikeRidingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The last ride that the help pages name: an e-bike ride under way is kept with its bike.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveMeLastRideStoreTest {
    @Test
    public void anEBikeRideIsKeptAsTheLastRide() {
        SaveMeLastRideStore store = SaveMeLastRideStore.INSTANCE;
        BikeInfo bike = new BikeInfo("8650012345", BikeType.CLASSIC, 39.9, 116.4, 0, null);
        ServiceHolder.getInstance().setRidingState(new EBikeRidingState.Riding(
                bike, null, "MBK0001", new AnnotatedTime(0L, 0L), 0, null, null, null));
        // The order id comes from the third argument of Riding, and the bike id comes from the
        // BikeInfo passed as its first argument.
        assertEquals("MBK0001", store.getLastOrderId());
        assertEquals("8650012345", store.getLastBikeId());
    }
}
