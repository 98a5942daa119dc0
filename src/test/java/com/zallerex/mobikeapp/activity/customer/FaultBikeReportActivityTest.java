/*
 * Checks, under Robolectric, that the report screen's companion factory puts the fault type, bike
 * id and riding time into the link's query, and that the app's manifest resolves that link to the
 * report screen itself.
 */
package com.zallerex.mobikeapp.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaultBikeReportActivityTest {

    /** The help screen's fault entry opens the report screen by its link, with the bike and ride. */
    @Test
    public void faultLinkOpensTheReportScreen() {
        // The last argument is null, and the query then has no bikeType parameter. The riding time
        // 60000L comes back as the string "60000".
        Intent intent = FaultBikeReportActivity.Companion.createIntent(2, "8650012345", 60000L, null);
        Uri data = intent.getData();
        assertEquals("2", data.getQueryParameter("type"));
        assertEquals("8650012345", data.getQueryParameter("bikeid"));
        assertEquals("60000", data.getQueryParameter("ridingtime"));
        assertNull(data.getQueryParameter("bikeType"));

        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(FaultBikeReportActivity.class.getName(), target.activityInfo.name);
    }
}
