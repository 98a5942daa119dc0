package com.zallerex.mobikeapp.mocar.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The car rental's return-point screen: its map and the search for return points near a
 * destination.
 */
@RunWith(RobolectricTestRunner.class)
public class MocarReturnPointActivityTest {
    /** Run before any test leaves a location fix, it also opens the map with no fix at all. */
    @Test
    public void theScreenOpensItsMapUnderThePin() {
        MocarReturnPointActivity activity = Robolectric.buildActivity(MocarReturnPointActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("the map sits under the pin", 2, ((ViewGroup) activity.findViewById(R.id.mapLayer)).getChildCount());
        assertEquals("搜索目的地附近还车网点", ((TextView) activity.findViewById(R.id.start_address)).getText().toString());
    }
}
