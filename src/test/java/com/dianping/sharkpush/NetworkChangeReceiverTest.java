/*
 * Delivers connectivity broadcasts to NetworkChangeReceiver and checks which messages it posts to
 * the given Handler. A connected network leads to one reconnect message (what 1004, arg2 1), even
 * after a burst of broadcasts. A missing active network leads to none.
 */
package com.dianping.sharkpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * Messages are copied with Message.obtain, because the Looper recycles each message once
     * handleMessage returns.
     */
    private final List<Message> handled = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handled.add(Message.obtain(msg));
        }
    };

    @Test
    public void aBurstOfConnectedBroadcastsQueuesOneReconnect() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(handler);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // Two broadcasts arrive before the looper runs, using Robolectric's default active
        // network.
        receiver.onReceive(app, change);
        receiver.onReceive(app, change);
        shadowOf(Looper.getMainLooper()).idle();

        // The burst collapses into a single queued message.
        assertEquals(1, handled.size());
        assertEquals(1004, handled.get(0).what);
        assertEquals(1, handled.get(0).arg2);
    }

    @Test
    public void aLostNetworkQueuesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the broadcast must be treated as a lost connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        new NetworkChangeReceiver(handler).onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Checked before idling, so a queued message cannot escape notice by being handled late.
        // The idle below then confirms nothing was delivered.
        assertFalse(handler.hasMessages(1004));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, handled.size());
    }
}
