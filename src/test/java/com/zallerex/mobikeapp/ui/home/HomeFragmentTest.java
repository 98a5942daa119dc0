/*
 * Adds HomeFragment to a bare ZallerexActivity host as an offscreen page and drains the main
 * looper. It then checks that the fragment has a map presenter for the main screen and that it
 * does not take a back press when nothing is selected.
 */
package com.zallerex.mobikeapp.ui.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.app.ZallerexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bike tab builds its map and hands it to the main screen; with nothing selected back is not its own. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    public static class Host extends ZallerexActivity {
        public Host() {
            super(false, false);
        }
    }

    @Test
    public void theTabHandsItsMapToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        HomeFragment home = new HomeFragment();
        // as an offscreen pager page: a shown tab asks for its ad through the hidden API client
        home.setUserVisibleHint(false);
        // commitNow attaches the fragment and builds its views at once, before the looper is run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Runs anything the fragment posted while starting before the presenter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the tab hands the main screen its map", home.getMapPresenter());
        // false leaves the back press to the host activity.
        assertFalse(home.onBackPressed());
    }
}
