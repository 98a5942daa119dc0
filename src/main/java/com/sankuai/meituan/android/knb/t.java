package com.sankuai.meituan.android.knb;

/**
 * The web container's app environment: the provider that answers the app's identity, session and
 * location values for pages and bridge calls. Until one is registered there is none.
 */
public final class t {

    private static volatile a provider;

    private t() {
    }

    public static void a(a environment) {
        provider = environment;
    }

    public static a d() {
        return provider;
    }

    /**
     * The values a page may ask for, each as a string.
     */
    public interface a {
        /** Session token. */
        String a();

        /** City code of the current location. */
        String b();

        /** Latitude of the current location. */
        String c();

        /** Longitude of the current location. */
        String d();

        /** Union id of the device. */
        String e();

        /** Device fingerprint. */
        String f();

        /** User id. */
        String g();

        /** App id. */
        String h();

        /** The app's scheme URI for web pages. */
        String i();

        /** Device id. */
        String j();
    }
}
