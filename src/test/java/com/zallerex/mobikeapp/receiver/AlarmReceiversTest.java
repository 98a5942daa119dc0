/*
 * Calls three alarm receivers directly with an empty intent and checks their effects through
 * Robolectric shadows. The tracking receiver must start the location service with a locate
 * request. The booking receivers must post notifications only while the application's running flag
 * is off.
 */
package com.zallerex.mobikeapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zallerex.mobikeapp.MyApplication;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.locationtrack.LocationForgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTrackingAlarmAsksTheLocationServiceForAFix() {
        // Services recorded earlier, such as any the application started itself, are cleared so
        // the next started service is the one from this receiver.
        shadowOf(app).clearStartedServices();
        new TrackerAlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationForgroundService.class.getName(), started.getComponent().getClassName());
        // The extra under the type key must be the locate action; 0 is what comes back if the
        // extra is missing.
        assertEquals(LocationForgroundService.Companion.getActionLocate(),
                started.getIntExtra(LocationForgroundService.Companion.getExtraType(), 0));
    }

    @Test
    public void theBookingAlarmsNotifyOnlyWhileTheAppIsNotRunning() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The running flag is static state that other tests can change, so both values are set
        // explicitly here.
        MyApplication.setRunning(true);
        new BookingAlarmReceiver().onReceive(app, new Intent());
        // With the flag on, nothing is posted under notification id 1.
        assertNull(shadowOf(manager).getNotification(1));

        MyApplication.setRunning(false);
        new BookingAlarmReceiver().onReceive(app, new Intent());
        new BookingTimeOutAlarmReceiver().onReceive(app, new Intent());
        // The reminder is posted under id 1 and the timeout under id 2, so both stay posted side
        // by side, each titled from its own string resource.
        Notification reminder = shadowOf(manager).getNotification(1);
        Notification timeout = shadowOf(manager).getNotification(2);
        assertNotNull(reminder);
        assertNotNull(timeout);
        assertEquals(app.getString(R.string.booking_deadline_notification_title),
                shadowOf(reminder).getContentTitle().toString());
        assertEquals(app.getString(R.string.booking_timeout_notification_title),
                shadowOf(timeout).getContentTitle().toString());
    }
}
