/*
 * Holds one process-wide InfoProvider in a static field. setProvider replaces it and getProvider
 * returns it, so callers get null until one is set, and null can be set again. Every value comes
 * back as a string, coordinates included.
 */
package com.sankuai.meituan.android.knb;

/**
 * The web container's app environment: the provider that answers the app's identity, session and
 * location values for pages and bridge calls. Until one is registered there is none.
 */
public final class KnbAppEnvironment {

    /**
     * Volatile, so a provider set on one thread is seen by the others.
     */
    private static volatile InfoProvider provider;

    private KnbAppEnvironment() {
    }

    public static void setProvider(InfoProvider environment) {
        provider = environment;
    }

    public static InfoProvider getProvider() {
        return provider;
    }

    /**
     * The values a page may ask for, each as a string.
     */
    public interface InfoProvider {
        /** Session token. */
        String getToken();

        /** City code of the current location. */
        String getCityCode();

        /** Latitude of the current location. */
        String getLatitude();

        /** Longitude of the current location. */
        String getLongitude();

        /** Union id of the device. */
        String getUnionId();

        /** Device fingerprint. */
        String getFingerprint();

        /** User id. */
        String getUserId();

        /** App id. */
        String h();

        /** The app's scheme URI for web pages. */
        String getAppScheme();

        /** Device id. */
        String getDeviceId();
    }
}
