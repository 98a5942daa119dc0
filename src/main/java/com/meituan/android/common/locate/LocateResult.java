/*
 * Immutable value pairing a fix with how it was got; the public final fields are set once by the
 * constructor, and location is not checked for null.
 */
package com.meituan.android.common.locate;

import android.location.Location;

/**
 * A fix together with when it was got ({@link android.os.SystemClock#elapsedRealtime()}) and
 * whether it came from the cache rather than a fresh attempt.
 */
public class LocateResult {
    public final Location location;
    public final boolean isCachedLocation;
    public final long locationGotTime;

    public LocateResult(Location location, boolean isCachedLocation, long locationGotTime) {
        this.location = location;
        this.isCachedLocation = isCachedLocation;
        this.locationGotTime = locationGotTime;
    }
}
