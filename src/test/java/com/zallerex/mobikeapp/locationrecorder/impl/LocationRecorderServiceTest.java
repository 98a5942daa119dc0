/*
 * Starts the location recorder service with a caller-built notification and id in its intent, then
 * checks through the service shadow that the service went to the foreground with that exact
 * notification and id.
 */
package com.zallerex.mobikeapp.locationrecorder.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationRecorderServiceTest {

    @Test
    public void aCallersNotificationReplacesThePlaceholder() {
        Notification notification = new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "zallerex")
                .setContentTitle("Recording").build();
        // The service reads the extras "notification" and "id" from its start intent.
        Intent intent = new Intent().putExtra("notification", notification).putExtra("id", 77);
        LocationRecorderService service = Robolectric.buildService(LocationRecorderService.class, intent)
                .create().startCommand(0, 1).get();

        assertEquals(77, shadowOf(service).getLastForegroundNotificationId());
        // assertSame shows the caller's notification object itself was used, not a rebuilt one.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
    }
}
