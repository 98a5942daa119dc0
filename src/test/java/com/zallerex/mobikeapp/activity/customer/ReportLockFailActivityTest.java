/*
 * Opens the lock-failure report with a bike id extra and checks that the bike id view shows that
 * id through the screen's bike-number format string.
 */
package com.zallerex.mobikeapp.activity.customer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportLockFailActivityTest {

    @Test
    public void theBikeIdTheMenuPassesIsShownOnTheReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportLockFailActivity.class)
                .putExtra(PreferenceKeys.bikeIdKey, "8640123456");

        ReportLockFailActivity activity = Robolectric.buildActivity(ReportLockFailActivity.class, intent).setup().get();

        // The expected text is built from the same format resource rather than from a literal, so
        // the check holds in any locale the resources provide.
        assertEquals(activity.getString(R.string.zallerex_No_bike_format, "8640123456"),
                ((TextView) activity.findViewById(R.id.bike_id)).getText().toString());
    }
}
