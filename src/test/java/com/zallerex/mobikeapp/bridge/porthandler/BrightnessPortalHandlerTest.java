/*
 * Feeds BrightnessPortalHandler JSON brightness values and reads the activity window's
 * screenBrightness after each one: a value in range, one out of range, and -1.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrightnessPortalHandlerTest {

    @Test
    public void thePageSetsTheScreenBrightnessWithinRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The result callback is a no-op because only the window attribute is checked. The
        // activity is created so that it has a window to change.
        BrightnessPortalHandler handler = new BrightnessPortalHandler(activity, (type, callback, result) -> { });

        // 0.3 is in range and is applied as given. Floats are compared with a 0.001 tolerance.
        handler.handle("{\"value\":0.3}", null);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Out of range falls back to 0.75; -1 hands the brightness back to the system.
        handler.handle("{\"value\":4}", null);
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        handler.handle("{\"value\":-1}", null);
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
