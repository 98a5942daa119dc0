/*
 * Gives each notification kind a fixed int id, 1001 through 1004, read through getNotificationId.
 */
package com.zallerex.push.model;

public enum NotificationId {

    LocationRecorder(1001),

    RideFinish(1002),

    DeepLink(1003),

    ReservingExpiresSoon(1004);

    private final int notificationId;

    private NotificationId(int id) {
        this.notificationId = id;
    }

    public final int getNotificationId() {
        return this.notificationId;
    }
}
