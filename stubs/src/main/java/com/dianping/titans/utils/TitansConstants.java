// Stand-in for the web container's constants (com.dianping.titans.utils): the offline bundle
// service is the one that the setting knb.bundle.url (a system property) names, this machine by
// default.
package com.dianping.titans.utils;

public final class TitansConstants {
    public static final String BUNDLE_URL = System.getProperty("knb.bundle.url", "http://127.0.0.1/bundles/v2");

    private TitansConstants() {
    }
}
