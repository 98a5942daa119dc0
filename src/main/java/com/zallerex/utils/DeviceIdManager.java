/*
 * Static only; the private constructor blocks instances, and the id is read from Settings.Secure
 * on every call with nothing cached.
 */
package com.zallerex.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The id experiments, web pages and support requests key a device by: its Android id, or "" when
 * the system has none.
 */
public final class DeviceIdManager {

    private DeviceIdManager() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
