/*
 * Reads the shared ApiHub through both ApiHubAccess and ApiHubHolder and checks they return the
 * same object. With no one signed in, treasure and insurance stay off. It then checks
 * resolveCityCode against locations that differ only in the tenth and last constructor arguments.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's one ApiHub, made under the running application: its switches and city code before
 * anyone signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHubTest {
    @Test
    public void signedOutUserHasNoTreasureOrInsurance() {
        ApiHub hub = ApiHubAccess.getApi();
        // assertSame requires both access paths to hand back the very same hub, not two equal
        // copies.
        assertSame(ApiHubHolder.getInstance(), hub);
        assertFalse(hub.userSession.isLoggedIn());
        assertFalse(hub.isTreasureEnabled());
        assertFalse(hub.isInsuranceEnabled());
    }

    @Test
    public void cityCodeComesFromTheLocation() {
        ApiHub hub = ApiHubHolder.getInstance();
        assertNull(hub.resolveCityCode(null));
        // Both the tenth argument, 131, and the last argument, 010, are set here, and the last one
        // wins.
        Location china = new Location(39.9, 116.4, CoordinateType.GCJ02, null, null, null, "0", null, null,
                "131", false, 0.0, "010");
        assertEquals("010", hub.resolveCityCode(china));
        // The last argument is null, so the tenth argument, LON, is used.
        Location abroad = new Location(51.5, -0.1, CoordinateType.WGS84, null, null, null, "44", null, null,
                "LON", false, 0.0, null);
        assertEquals("LON", hub.resolveCityCode(abroad));
        // An empty tenth argument with no last argument gives null, not an empty string.
        Location unknown = new Location(51.5, -0.1, CoordinateType.WGS84, null, null, null, "44", null, null,
                "", false, 0.0, null);
        assertNull(hub.resolveCityCode(unknown));
    }
}
