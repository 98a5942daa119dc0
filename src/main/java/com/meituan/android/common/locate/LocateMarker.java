package com.meituan.android.common.locate;

/**
 * Marks the object an assist locator reports its locations to.
 */
public interface LocateMarker {
}
