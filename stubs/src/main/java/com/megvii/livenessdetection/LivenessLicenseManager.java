// Stand-in for the face-liveness SDK's license manager: no license server can be reached here, so no license is ever granted.
package com.megvii.livenessdetection;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The liveness engine's license on this device, kept in the app's preferences. {@link #b()} is its
 * expiry in milliseconds, 0 while none was granted.
 */
public class LivenessLicenseManager {
    private static final String PREFS = "liveness_license";

    private final SharedPreferences prefs;

    public LivenessLicenseManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The expiry of the license granted to this device, 0 when there is none or it has ended. */
    public long b() {
        long expiry = prefs.getLong("expiry", 0L);
        return expiry > System.currentTimeMillis() ? expiry : 0L;
    }
}
