/*
 * Immutable holder whose three public final fields are set once by the constructor; the location
 * is held by reference, so later changes to it show through.
 */
package com.meituan.android.common.locate;

/**
 * An {@link MtLocation} together with when it was got
 * ({@link android.os.SystemClock#elapsedRealtime()}) and whether it came from the cache.
 */
public class MtLocateResult {
    public final MtLocation location;
    public final boolean isCacheMtLocation;
    public final long locationGotTime;

    public MtLocateResult(MtLocation location, boolean isCacheMtLocation, long locationGotTime) {
        this.location = location;
        this.isCacheMtLocation = isCacheMtLocation;
        this.locationGotTime = locationGotTime;
    }
}
