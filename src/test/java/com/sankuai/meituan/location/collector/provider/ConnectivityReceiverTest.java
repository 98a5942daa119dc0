/*
 * Sends broadcasts with a connection_state extra to the app's own package and checks the static
 * ConnectivityReceiver.connected flag. Only the receiver's own action changes the flag: CONNECTED
 * sets it and DISCONNECTING clears it. Another action, or a state such as SUSPENDED, leaves it as
 * it was.
 */
package com.sankuai.meituan.location.collector.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The location SDK's connection broadcasts reach the receiver the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    private static void send(String action, String state) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app, and idling the main looper runs the receiver
        // before the caller asserts.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("connection_state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theConnectionStateFollowsTheBroadcastsOfItsActionOnly() {
        String action = "com.meituan.android.common.locate.provider.ConnectivityReceiver";
        // The flag is static and outlives a test, so it is reset first.
        ConnectivityReceiver.connected = false;

        send(action, "CONNECTED");
        assertTrue(ConnectivityReceiver.connected);

        // another action and an unknown state leave it as it was
        send("com.meituan.android.common.locate.provider.Other", "IDLE");
        send(action, "SUSPENDED");
        assertTrue(ConnectivityReceiver.connected);

        send(action, "DISCONNECTING");
        assertFalse(ConnectivityReceiver.connected);
    }
}
