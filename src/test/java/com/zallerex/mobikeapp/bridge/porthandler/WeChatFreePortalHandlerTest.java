/*
 * Checks that the handler reads signPath, a JSON string nested inside the request JSON. With the
 * url inside it, the handler opens WxNoAuthLoadingActivity with that url as "response" and OPEN
 * and AutoRenew set. Without the url, nothing opens.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallerex.mobikeapp.car.pay.wxnoauth.WxNoAuthLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatFreePortalHandlerTest {

    @Test
    public void signPathUrlOpensTheAutoRenewScreen() {
        // Built but not created, since the handler only starts activities from it.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        WeChatFreePortalHandler handler = new WeChatFreePortalHandler(activity);

        // The escapes work on two levels. Java's own come off first, and the remaining JSON
        // escapes leave signPath holding a JSON object with the entrustNoauthUrl key.
        handler.handle("{\"signPath\":\"{\\\"entrustNoauthUrl\\\":\\\"https://pay.example/sign\\\"}\"}", (r, m, d) -> { });

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WxNoAuthLoadingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("OPEN", false));
        assertTrue(started.getBooleanExtra("AutoRenew", false));
        assertEquals("https://pay.example/sign", started.getStringExtra("response"));

        // A sign path without the url is swallowed: nothing opens.
        handler.handle("{\"signPath\":\"{}\"}", (r, m, d) -> { });
        // The first intent was already taken off the queue, so null means this call started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
