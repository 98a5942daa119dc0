/*
 * Runs BikeInfoMapper over a one-item stream of UnlockInfoGot, with Unit as the mapper's input,
 * and reads the result with blockingFirst. It checks that the mapped bike still reports the
 * latitude and longitude it was built with.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertEquals;

import com.zallerex.mobikeapp.data.BikeInfo;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.UnlockInfo;
import com.zallerex.infrastructure.location.Location;

import io.reactivex.Observable;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BikeInfoMapperTest {
    @Test
    public void theMappedBikeKeepsItsPosition() {
        BikeInfo bike = new BikeInfo("b1", BikeType.SPOCK, 39.9, 116.4, 0, null);
        UnlockResult.UnlockInfoGot got = new UnlockResult.UnlockInfoGot(bike, null);

        UnlockResult.UnlockInfoGot mapped = new BikeInfoMapper(Observable.just(got), UnlockInfo.empty)
                .apply(Unit.INSTANCE).blockingFirst();

        Location location = mapped.getBikeInfo().getLocation();
        // A delta of 0.0 demands exact equality, so the coordinates must come through without any
        // conversion or rounding.
        assertEquals(39.9, location.latitude, 0.0);
        assertEquals(116.4, location.longitude, 0.0);
    }
}
