/*
 * Starts the foreground tracking service with a start intent for one recorder key and checks the
 * riding notification and the key stored in the track manager. It then sends a stop intent to the
 * same service controller and checks that the key was cleared and that an upload service was
 * started. The track manager is a shared singleton, so it is reset first.
 */
package com.zallerex.mobikeapp.locationtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocationForgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aRideIsRecordedUnderItsKeyUntilStopped() {
        // The manager singleton keeps its state across tests, so it is reset before the service
        // reads it.
        LocationTrackManager.INSTANCE.resetState();
        ServiceController<LocationForgroundService> controller = Robolectric.buildService(LocationForgroundService.class,
                LocationForgroundService.Companion.buildStartIntent(app, "user-order"));
        LocationForgroundService service = controller.create().startCommand(0, 1).get();
        // Work posted by the service is drained before its notification and the key are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(app.getString(R.string.zallerex_riding_notification_title),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle().toString());
        assertEquals("user-order", LocationTrackManager.INSTANCE.getRecorderKey().getValue());

        // Services started earlier are cleared, so the next started service must come from the
        // stop.
        shadowOf(app).clearStartedServices();
        // The stop goes to the same controller with start id 2, so it reaches the running service.
        controller.withIntent(LocationForgroundService.Companion.buildStopIntent(app)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", LocationTrackManager.INSTANCE.getRecorderKey().getValue());
        // Stopping hands the track to TrackIntentService for upload.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(TrackIntentService.class.getName(), upload.getComponent().getClassName());
    }
}
