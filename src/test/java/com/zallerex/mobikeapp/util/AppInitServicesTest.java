/*
 * Checks what the app's start put into ServiceLocator. It relies on Robolectric creating the
 * application before each test, so no setup is done here. The tests read the screenshot service
 * and the router from the locator, resolve app links to intents, and step Robolectric's clock to
 * time the action guard.
 */
package com.zallerex.mobikeapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.synovia.yi.activity.ChatActivity;
import com.zallerex.mobikeapp.common.PopupDismisser;
import com.zallerex.mobikeapp.ui.unlock.BikeUnlockConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // The screenshot service the start registered is a PopupDismisser, and the router's
        // customer-service intent targets ChatActivity.
        assertTrue(ServiceLocator.getInstance().getScreenShotService() instanceof PopupDismisser);
        Intent chat = ServiceLocator.getInstance().router().customerServiceIntent(RuntimeEnvironment.getApplication());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void routerResolvesAnAppLinkToItsScreen() {
        // A known link resolves to an explicit component and keeps the link as the intent's data.
        Uri link = Uri.parse("zallerex://home/unlockConfirmpage?from=scan");
        Intent intent = ServiceLocator.getInstance().router().resolve(link);
        assertEquals(BikeUnlockConfirmActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getData());
        // A path the router does not know falls back to a plain ACTION_VIEW intent.
        Intent other = ServiceLocator.getInstance().router().resolve(Uri.parse("zallerex://home/unknown"));
        assertEquals(Intent.ACTION_VIEW, other.getAction());
    }

    @Test
    public void actionGuardLetsOneActionThroughPerInterval() {
        Services.ActionGuard guard = ServiceLocator.instance.actionGuard();
        // The clock is moved a second forward first, so the first call below is allowed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(guard.isAllowed());
        assertFalse(guard.isAllowed());
        // Interval worked through: a call at +499 ms is refused and one at +500 ms is allowed. The
        // guard therefore lets a call through once 500 ms have passed since the last allowed one,
        // counting the boundary.
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        assertFalse(guard.isAllowed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(guard.isAllowed());
    }
}
