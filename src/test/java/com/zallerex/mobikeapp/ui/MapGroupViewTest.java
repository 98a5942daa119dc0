/*
 * Checks that MapGroupView hosts the map fragment inside its child frame with id layoutMap, and
 * that a MapOverlayController passed to setMapModel ends up drawing on that map. The test builds
 * the frame itself and attaches the fragment through the host's support fragment manager. It idles
 * the main looper before passing the controller and again after it, so the order is attach, idle,
 * setMapModel, idle.
 */
package com.zallerex.mobikeapp.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zallerex.android.app.AndroidActivity;
import com.zallerex.android.app.AppContext;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.map.MidMapStatus;
import com.zallerex.infrastructure.map.mid.MapOverlayController;
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay;
import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's one map: the group puts the map fragment in its map frame and shows a tab's controller on it. */
@RunWith(RobolectricTestRunner.class)
public class MapGroupViewTest {

    /**
     * Public and static so Robolectric can create it; it provides the support fragment manager
     * used below.
     */
    public static class Host extends AndroidActivity {
    }

    /**
     * A minimal controller that starts at a fixed GCJ02 point at zoom 16 and ignores taps and
     * location updates, because the test only asks whether it got a map view.
     */
    static class Controller extends MapOverlayController {
        Controller() {
            super(new MidMapStatus(new Location(39.9087, 116.3975, CoordinateType.GCJ02), 16f));
        }

        @Override
        public void onOverlayTap(TitledMarkerOverlay overlay) {
        }

        @Override
        public void updateLocation(Location location) {
        }
    }

    @Test
    public void theMapFragmentFillsTheMapFrameAndShowsTheControllerHandedToIt() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is initialised only when it is still unset, so a value set earlier in the
        // same process is left as it is.
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MapGroupView group = new MapGroupView(host);
        FrameLayout frame = new FrameLayout(host);
        // The frame must carry the id layoutMap, because the test later expects the fragment's
        // view to sit inside this exact frame.
        frame.setId(R.id.layoutMap);
        group.addView(frame);
        host.setContentView(group);

        group.attachMapFragment(host.getSupportFragmentManager());
        // Fragment commits run later on the main looper, so idling lets the transaction finish
        // before isAdded and getView are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(group.getMapFragment().isAdded());
        assertSame(frame, group.getMapFragment().getView().getParent());

        Controller controller = new Controller();
        group.setMapModel(controller);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the controller draws on the shown map", controller.hasMapView());
    }
}
