package com.zallerex.mobikeapp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.zallerex.mobikeapp.common.PopupDismisser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import zallerex.android.common.services.ServiceLocator;
import zallerex.android.common.services.Services;

/**
 * The start hands the application's context and its services to the ServiceLocator, through
 * which the screens reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitServicesTest {
    @Test
    public void startRegistersTheAppsServices() {
        assertTrue(ServiceLocator.getInstance().getScreenShotService() instanceof PopupDismisser);
        try {
            ServiceLocator.getInstance().getRouter();
            fail("no RouteProvider was registered");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("RouteProvider"));
        }
    }

    @Test
    public void actionGuardLetsOneActionThroughPerInterval() {
        Services.ActionGuard guard = ServiceLocator.instance.actionGuard();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(guard.isAllowed());
        assertFalse(guard.isAllowed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        assertFalse(guard.isAllowed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(guard.isAllowed());
    }
}
