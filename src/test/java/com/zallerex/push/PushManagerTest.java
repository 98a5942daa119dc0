/*
 * Feeds pass-through push intents to the push receiver and checks where each one goes. Ordinary
 * messages are published on the shared message stream, while tracking messages start the location
 * tracking service instead. The app payload travels as an escaped JSON string inside the
 * envelope's extra field. Other tests check that the shared status keeps the client id when going
 * offline and that non-JSON text parses to null. The push holder is a process singleton, so each
 * test subscribes afresh before sending.
 */
package com.zallerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zallerex.mobikeapp.locationtrack.LocationForgroundService;
import com.zallerex.mobikeapp.locationtrack.LocationTrackManager;
import com.zallerex.push.meituan.MTPushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /**
     * Callers pass the payload already quoted and escaped, so it sits in the envelope as a string
     * value under extra.zallerexExtra, not as a nested object.
     */
    private static Intent passThrough(String extra) {
        Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE");
        intent.putExtra("message", "{\"pushmsgid\":\"p1\",\"extra\":{\"zallerexExtra\":" + extra + "}}");
        return intent;
    }

    @Test
    public void passThroughMessageIsPublished() {
        Application app = RuntimeEnvironment.getApplication();
        TestObserver<PushMessageWithId> messages = PushInstanceHolder.getInstance().getMessages().test();
        // The payload carries ty 5 and tl "Ride"; the tl value comes back through getTitle.
        new MTPushMessageReceiver().onReceive(app, passThrough("\"{\\\"ty\\\":5,\\\"tl\\\":\\\"Ride\\\",\\\"tid\\\":\\\"t9\\\"}\""));
        messages.assertValueCount(1);
        assertEquals(5, messages.values().get(0).getMessage().getTy());
        assertEquals("Ride", messages.values().get(0).getMessage().getTitle());
    }

    @Test
    public void trackingMessageStartsTrackingServiceAndIsNotPublished() {
        Application app = RuntimeEnvironment.getApplication();
        TestObserver<PushMessageWithId> messages = PushInstanceHolder.getInstance().getMessages().test();
        // A payload with ty 1001 and an order id in ob is the tracking case, so nothing reaches
        // the message stream.
        new MTPushMessageReceiver().onReceive(app, passThrough("\"{\\\"ty\\\":1001,\\\"ob\\\":\\\"order-7\\\"}\""));
        messages.assertNoValues();
        // Other services may be started first, so the loop skips those with the action start
        // before reaching the tracking intent.
        Intent started = shadowOf(app).getNextStartedService();
        while ("start".equals(started.getAction())) { // the push connection's own service
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.zallerex.location.track", started.getAction());
        assertEquals("order-7", started.getStringExtra("ORDER_ID"));
        // Resolving the intent through the package manager shows that it targets
        // LocationForgroundService, not just any service with that action.
        assertEquals(LocationForgroundService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // The push asks the tracking service to check: with no ride recording, it stops itself.
        LocationTrackManager.INSTANCE.resetState();
        // The shared tracking state has just been reset, so the service sees no ride recording.
        // Calling create and then startCommand runs the service with the exact intent the push
        // sent.
        LocationForgroundService service = Robolectric.buildService(LocationForgroundService.class, started)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void goingOfflineKeepsTheLastClientId() {
        // Because the status is shared, the client id is set first and then the app goes offline
        // with a null id; the earlier id must remain.
        PushInstanceHolder.getInstance().updateClientId("c1");
        PushInstanceHolder.getInstance().setOnlineStatus(false, null);
        PushServiceStatus status = PushInstanceHolder.getInstance().getStatus().getValue();
        assertEquals("c1", status.getClientId());
        assertEquals(false, status.getOnline());
    }

    @Test
    public void textThatIsNoJsonGivesNoMessage() {
        assertNull(com.zallerex.push.model.PushMessage.Companion.fromJson("not json"));
    }
}
