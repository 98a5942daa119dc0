/*
 * The status is fixed at construction and cannot change; statusCode 0 is what LocationNotifier
 * checks before it caches a fix.
 */
package com.meituan.android.common.locate;

import android.location.Location;

/**
 * A fix as the location SDK hands it on: an Android location with the status of the attempt that
 * produced it (0 when it succeeded).
 */
public class MtLocation extends Location {
    private final int statusCode;

    public MtLocation(String provider, int statusCode) {
        super(provider);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
