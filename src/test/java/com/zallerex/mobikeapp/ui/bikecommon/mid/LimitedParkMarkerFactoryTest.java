/*
 * Builds map overlays for a LimitedParkInfo through LimitedParkMarkerFactory and checks what comes
 * back. An unselected park gives one TitledMarkerOverlay at the park's location, carrying the info
 * as its data and centred on the place. A selected park given the factory's extra layer also gets
 * a RouteOverlay whose route is the fence and whose fill is the selected fill colour. A selected
 * park with an empty fence still gives only the marker. The factory gets its Picasso instance from
 * a provider built here.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.squareup.picasso.Picasso;
import com.zallerex.android.app.AppContext;
import com.zallerex.android.app.PicassoProvider;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.map.mid.MapOverlay2;
import com.zallerex.infrastructure.map.mid.RouteOverlay;
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay;
import com.zallerex.mobikeapp.data.LimitedParkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A parking place on the home map: its marker stands at its position, its fence shows once selected. */
@RunWith(RobolectricTestRunner.class)
public class LimitedParkMarkerFactoryTest {

    /**
     * Builds a park with id p1 around the given fence; all other arguments are fixed, so the fence
     * is the only thing that differs between calls.
     */
    private static LimitedParkInfo park(List<Location> fence) {
        return new LimitedParkInfo("p1", 116.3975, 39.9087, 1, 30, null, fence, 2, "", "", 1, "", "", "",
                null, null, 0, "", 0, "", "", 0, 0);
    }

    @Test
    public void aParkGivesAMarkerAtItsPositionAndItsFenceWhenSelected() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        Picasso picasso = new Picasso.Builder(app).build();
        // Both getters return the same Picasso built for the test application, so the factory uses
        // it whichever getter it calls.
        PicassoProvider provider = new PicassoProvider() {
            @Override
            public Picasso getPicasso() {
                return picasso;
            }

            @Override
            public Picasso getSafePicasso() {
                return picasso;
            }
        };
        LimitedParkMarkerFactory factory = new LimitedParkMarkerFactory(provider);
        List<Location> fence = Arrays.asList(new Location(39.90, 116.39, CoordinateType.GCJ02),
                new Location(39.91, 116.39, CoordinateType.GCJ02), new Location(39.91, 116.40, CoordinateType.GCJ02));
        LimitedParkInfo info = park(fence);

        // The next-to-last argument is the extra layer; here it is null, so only the marker is
        // produced.
        List<MapOverlay2<?>> unselected = factory.createMarkerItems(info, false, null, true, false, null, null, null, null);
        assertEquals(1, unselected.size());
        TitledMarkerOverlay marker = (TitledMarkerOverlay) unselected.get(0);
        assertEquals(info.getLocation(), marker.getLocation());
        assertSame(info, marker.getData());
        // A park icon is inset by half its height, so its centre stands on the place.
        assertEquals(0.5f, marker.getBitmapData().getAnchorX(), 0f);
        // The y anchor is allowed a 0.001 tolerance, while the x anchor must be exactly 0.5.
        assertEquals(0.5f, marker.getBitmapData().getAnchorY(), 0.001f);

        List<MapOverlay2<?>> selected = factory.createMarkerItems(info, true, null, true, false, null, null,
                factory.getExtraLayer(info, true), null);
        assertEquals(2, selected.size());
        // The outline is the second item, after the marker.
        RouteOverlay outline = (RouteOverlay) selected.get(1);
        assertEquals(fence, outline.getRoute());
        // getFillColor(true) gives the selected colour, and the outline must use it.
        assertEquals(factory.getFillColor(true), outline.getFillColor());

        // Without a fence a selected park has no outline.
        assertEquals(1, factory.createMarkerItems(park(Collections.emptyList()), true, null, true, false, null, null,
                factory.getExtraLayer(park(Collections.emptyList()), true), null).size());
    }
}
