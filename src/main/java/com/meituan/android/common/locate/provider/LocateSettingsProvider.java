/*
 * Decides whether the device counts as abroad. One instance per process holds the application
 * context. isForeign first reads the current network operator code from the telephony service.
 * Only when that code is missing or shorter than three digits does it fall back to the location
 * cache's newest fix, tested against China's bounding box.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.common.locate.util.LocationUtils;

/**
 * Where the device is used: abroad when its SIM's network is not a Chinese one (MCC 460), or,
 * without that, when the newest known fix is outside China.
 */
public class LocateSettingsProvider {
    private static volatile LocateSettingsProvider instance;

    private final Context context;

    private LocateSettingsProvider(Context context) {
        this.context = context;
    }

    public static LocateSettingsProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (LocateSettingsProvider.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    instance = new LocateSettingsProvider(app);
                }
            }
        }
        return instance;
    }

    public boolean isForeign() {
        String operator = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                operator = telephony.getNetworkOperator();
            }
        } catch (Throwable ignored) {
            operator = null;
        }
        if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
            // Example: "46001" gives false and "310260" gives true.
            return !operator.startsWith("460");
        }
        Location last = LocationCache.getLastLocation().location;
        // With no operator and no cached fix the answer is false, so an unknown device counts as
        // being in China.
        return last != null && !LocationUtils.isInsideChina(last);
    }
}
