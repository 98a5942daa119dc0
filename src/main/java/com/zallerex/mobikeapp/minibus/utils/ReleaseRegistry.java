/*
 * Keeps a static map of soft references to Releasable objects so releaseAll can call release on
 * each one still alive; entries stay registered after release.
 */
package com.zallerex.mobikeapp.minibus.utils;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;

public class ReleaseRegistry {
    private static HashMap<Integer, SoftReference<Releasable>> cache =
            new HashMap<>();

    public static void register(Releasable releasable) {
        if (releasable == null) {
            return;
        }
        // Entries are keyed by hashCode, so an object with an equal hash replaces the earlier
        // entry, and unregister removes whichever object holds that key.
        cache.put(releasable.hashCode(), new SoftReference<>(releasable));
    }

    public static void unregister(Releasable releasable) {
        if (releasable == null) {
            return;
        }
        cache.remove(releasable.hashCode());
    }

    public static void releaseAll() {
        Collection<SoftReference<Releasable>> values = cache.values();
        for (SoftReference<Releasable> value : values) {
            if (value == null) {
                continue;
            }
            Releasable releasable = value.get();
            // Objects already reclaimed by the garbage collector are skipped and never released.
            if (releasable == null) {
                continue;
            }
            releasable.release();

        }
    }
}
