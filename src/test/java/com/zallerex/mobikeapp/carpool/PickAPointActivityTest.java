/*
 * Opens PickAPointActivity with a LocationPoint under the extra "locationA" and checks that its
 * two text lines show the point's name and second line. It then clicks confirm and expects the
 * same point back as the result. The point travels as a Parcelable both ways, so the final check
 * depends on LocationPoint's equals over the fields that survive parcelling.
 */
package com.zallerex.mobikeapp.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A carpool rider opens the pick-up picker on their point and confirms it back to the booking. */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that CoordTrans's System.loadLibrary is a no-op here: on the JVM the map SDK's
// native library is not there.
@Config(instrumentedPackages = "com.baidu.middleware.core.util")
public class PickAPointActivityTest {
    @Test
    public void confirmsThePickUpPoint() {
        LocationPoint point = new LocationPoint(31.23, 121.47, "021", "People's Square", "Huangpu, Shanghai", 0f);
        // The key "locationA" is used both for reading the point in and for the result extra
        // written back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickAPointActivity.class).putExtra("locationA", point);
        PickAPointActivity activity = Robolectric.buildActivity(PickAPointActivity.class, intent).setup().get();
        // Idling lets work posted during setup run, so the text views are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("People's Square", ((TextView) activity.findViewById(R.id.ridehailing_location_a_edit_1st)).getText().toString());
        assertEquals("Huangpu, Shanghai", ((TextView) activity.findViewById(R.id.ridehailing_location_a_edit_2nd)).getText().toString());

        activity.findViewById(R.id.ridehailing_confirm).performClick();

        // Confirming closes the picker.
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // assertEquals uses LocationPoint.equals, so an unchanged point passes whether or not the
        // same object comes back.
        assertEquals(point, shadow.getResultIntent().getParcelableExtra("locationA"));
    }
}
