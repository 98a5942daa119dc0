/*
 * Sends EventPortalHandler four page messages while a Receiver listens on the default EventBus. It
 * then checks that type 1 was posted to the bus as a CancelResponse, that type 13 went to the
 * CallbackInvoker, and that a message without a type and a non-JSON message produced neither.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zallerex.mobikeapp.bridge.CancelResponse;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.web.CallbackInvoker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventPortalHandlerTest {
    /**
     * Each array holds the invoker's name, callback and value, in that order.
     */
    private final List<Object[]> invoked = new ArrayList<>();
    private final CallbackInvoker invoker = (name, callback, value) -> invoked.add(new Object[]{name, callback, value});
    private final BridgeResultCallback page = (result, msg, data) -> { };

    public static class Receiver {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onCancel(CancelResponse response) {
            events.add(response);
        }
    }

    @Test
    public void pageEventsReachTheBusOrTheWebScreen() {
        // The activity is only built, not created, because the handler just needs the reference.
        EventPortalHandler handler = new EventPortalHandler(Robolectric.buildActivity(Activity.class).get(), invoker);
        Receiver receiver = new Receiver();
        // Unregistering in finally keeps a failed handle call from leaving the receiver on the
        // process-wide default bus, where later tests' events would reach it.
        EventBus.getDefault().register(receiver);
        try {
            // The events are checked after unregistering, so this post must reach the receiver
            // synchronously.
            handler.handle("{\"type\":1,\"data\":{\"isCanceled\":true}}", page);
            // Type 13 goes to the web screen under "response" with the value "PROTOCOL_POP", and
            // the page's own callback is passed along.
            handler.handle("{\"type\":13}", page);
            handler.handle("{\"data\":{}}", page);
            handler.handle("not json", page);
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
        // One bus event and one invoker call in total shows that the last two messages were
        // dropped.
        assertEquals(1, receiver.events.size());
        assertTrue(((CancelResponse) receiver.events.get(0)).isCanceled);
        assertEquals(1, invoked.size());
        assertEquals("response", invoked.get(0)[0]);
        assertSame(page, invoked.get(0)[1]);
        assertEquals("PROTOCOL_POP", invoked.get(0)[2]);
    }
}
