/*
 * Resolves a Location to an Address on a background loader and keeps the answer in two places:
 * this loader's address field and a single-entry cache shared by every instance. onStartLoading
 * serves the field first, then the shared cache, and only then starts a background resolve. Each
 * delivered address, null included, updates both.
 */
package com.sankuai.android.spawn.locate;

import java.io.IOException;

public class AddressLoader extends android.support.v4.content.ConcurrentTaskLoader {
    /**
     * Holds just one location-address pair; each put overwrites it.
     */
    private static class LocationAddressCache {
        private com.meituan.android.common.locate.Address address;
        private android.location.Location location;

        private LocationAddressCache() {
        }

        public void put(android.location.Location paramLocation,
                com.meituan.android.common.locate.Address paramAddress) {
            this.location = paramLocation;
            this.address = paramAddress;
        }

        public com.meituan.android.common.locate.Address get(android.location.Location paramLocation) {
            if ((this.location != null) && (paramLocation != null)) {
                // distanceTo is in meters, so a hit needs the query within half a meter of the
                // stored location. For example, 0.3 m away returns the stored address and 2 m away
                // returns null.
                return this.location.distanceTo(paramLocation) < 0.5F ? this.address : null;
            }
            return null;
        }
    }

    private static final LocationAddressCache cache = new LocationAddressCache();
    private com.meituan.android.common.locate.Address address;
    private com.meituan.android.common.locate.AddressResolver locator;
    private android.location.Location location;

    protected AddressLoader(android.content.Context context, android.location.Location location,
            com.meituan.android.common.locate.AddressResolver locator) {
        super(context);
        this.location = location;
        this.locator = locator;
    }

    public void deliverResult(Object paramObject) {
        deliverAddress((com.meituan.android.common.locate.Address) paramObject);
    }

    public Object loadInBackground() {
        return loadAddress();
    }

    protected void onStartLoading() {
        if (this.address != null) {
            deliverAddress(this.address);
        } else if (cache.get(this.location) != null) {
            deliverAddress(cache.get(this.location));
        } else {
            forceLoad();
        }
    }

    /**
     * An IOException from the resolver yields null, which deliverAddress then stores and caches
     * like any other result.
     */
    public com.meituan.android.common.locate.Address loadAddress() {
        try {
            return this.locator.resolve(this.location);
        } catch (IOException e) {
        }
        return null;
    }

    public void deliverAddress(com.meituan.android.common.locate.Address paramAddress) {
        // Results that arrive after reset are dropped and leave both stores as they were.
        if (isReset()) {
            return;
        }
        this.address = paramAddress;
        cache.put(this.location, paramAddress);
        super.deliverResult(paramAddress);
    }
}
