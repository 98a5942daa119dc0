/*
 * Checks how CarParkingMarkerFactory picks a per-item factory. createMarker looks at the item's
 * type and returns a ParkingReturnMarkerFactory for a MocarParkingLocation, a CarMarkerFactory for
 * a MocarCarInfo, and null for any other NearbyItem. The chosen factory's create then builds the
 * MarkerOption2 that carries the item back as its data and takes the item's location.
 */
package com.zallerex.mobikeapp.mocar.ui.map.markerFractory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.squareup.picasso.Picasso;
import com.zallerex.android.app.PicassoProvider;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.map.MarkerOption2;
import com.zallerex.mobikeapp.data.NearbyItem;
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo;
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation;
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The car rental detail map's markers: a parking place gets the return-car marker, anchored at the
 * place by its bottom centre, a car the car marker, anything else none.
 */
@RunWith(RobolectricTestRunner.class)
public class CarParkingMarkerFactoryTest {
    /**
     * One Picasso built on the test application backs both getters of the provider, so the factory
     * draws its images from an instance made here.
     */
    private final Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).build();
    private final CarParkingMarkerFactory factory = new CarParkingMarkerFactory(new PicassoProvider() {
        @Override
        public Picasso getPicasso() {
            return picasso;
        }

        @Override
        public Picasso getSafePicasso() {
            return picasso;
        }
    });

    @Test
    public void parkingPlacesAndCarsGetTheirMarkers() {
        MocarParkingLocation parking = new MocarParkingLocation("010", 7, "P7", "road 1", 10, 3, 116.4, 39.9);
        MapItemFactory<NearbyItem> forParking = factory.createMarker(parking);
        assertEquals(ParkingReturnMarkerFactory.class, forParking.getClass());
        assertEquals(CarMarkerFactory.class, factory.createMarker(MocarCarInfo.Companion.getEmpty()).getClass());
        // An anonymous NearbyItem that is neither a parking nor a car matches no case, and
        // createMarker returns null for it.
        assertNull(factory.createMarker(new NearbyItem() {
            @Override
            public Location getLocation() {
                return new Location(39.9, 116.4, CoordinateType.GCJ02);
            }
        }));

        // Only the parking itself matters to the checks below; the other arguments are plain flags
        // and nulls, and the option must still hold the very same parking object and its location.
        MarkerOption2 option = forParking.create(parking, false, null, null, false, true, null, null);
        assertSame(parking, option.getData());
        assertEquals(parking.getLocation(), option.getLocation());
        // An anchor Y of 1 puts the image's bottom edge on the location; the 0.001 tolerance
        // absorbs float rounding.
        assertEquals(1f, option.getAnchorY(), 0.001f);
    }
}
