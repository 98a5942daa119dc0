/*
 * Tests the refund page's open-route handler without creating the screen. The activity is only
 * built, and a handler is made around it with a null first argument and an empty bridge. A web
 * link must start the web-view screen with that URL, and an app-scheme link must start an
 * ACTION_VIEW intent on it. Both calls report the success code through the callback.
 */
package com.zallerex.mobikeapp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zallerex.mobikeapp.bridge.PortalBridge;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The refund page's "open" command. The screen's onCreate reaches hidden natives, so it is not
 * created here; the refund link itself goes to the hidden account API.
 */
@RunWith(RobolectricTestRunner.class)
public class TemporaryWebViewForMobileRefundTest {

    @Test
    public void theOpenCommandOpensWebPagesAndAppLinks() {
        // get() without setup() gives an instance whose onCreate has not run. That is enough for
        // starting activities through its shadow.
        TemporaryWebViewForMobileRefund activity = Robolectric.buildActivity(TemporaryWebViewForMobileRefund.class).get();
        TemporaryWebViewForMobileRefund.OpenRouteHandler handler =
                new TemporaryWebViewForMobileRefund.OpenRouteHandler(null, activity, new PortalBridge.Builder().build());
        // Each callback writes its result code into its own slot of this array, because a lambda
        // cannot assign to a local int.
        int[] results = new int[2];

        handler.handle("{\"link\":\"https://h5.test/help\",\"title\":\"Help\"}", (result, msg, data) -> results[0] = result);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://h5.test/help", page.getStringExtra("com.zallerex.extra.webview.url"));
        assertEquals(PortalOutput.Result2.successCode(), results[0]);

        handler.handle("{\"link\":\"zallerex://wallet\"}", (result, msg, data) -> results[1] = result);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("zallerex://wallet"), link.getData());
        assertEquals(PortalOutput.Result2.successCode(), results[1]);
    }
}
