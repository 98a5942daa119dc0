/*
 * Supplies one shared LocationProviderImpl, created lazily on the first getProvider call by the
 * nested class's static initialiser.
 */
package com.zallerex.mobikeapp.util;

@Deprecated
public class LocationProviderHolder {
    private static final class ProviderSingleton {
        private static final LocationService provider = new LocationProviderImpl();
    }

    public static LocationService getProvider() {
        return ProviderSingleton.provider;
    }
}
