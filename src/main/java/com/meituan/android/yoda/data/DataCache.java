/*
 * Shares each running flow's holder between the code that fetches the page data and the screen
 * that shows it, keyed by request code. The map is concurrent, so network threads and the UI
 * thread can use it without locking.
 */
package com.meituan.android.yoda.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The page data of the running verifications, by request code.
 */
public final class DataCache {

    private static final ConcurrentHashMap<String, ResultHolder> CACHE = new ConcurrentHashMap<>();

    private DataCache() {
    }

    public static void put(String requestCode, ResultHolder holder) {
        // ConcurrentHashMap rejects null keys and values, so a null code or holder is dropped here
        // instead of throwing.
        if (requestCode != null && holder != null) {
            // A second put for the same code replaces the earlier holder.
            CACHE.put(requestCode, holder);
        }
    }

    public static ResultHolder get(String requestCode) {
        // A null code always finds nothing.
        return requestCode == null ? null : CACHE.get(requestCode);
    }

    public static ResultHolder remove(String requestCode) {
        // Returns the removed holder, or null when the code was never stored or was already
        // removed.
        return requestCode == null ? null : CACHE.remove(requestCode);
    }
}
