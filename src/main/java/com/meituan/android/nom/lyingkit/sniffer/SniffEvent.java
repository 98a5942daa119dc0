/*
 * Holds, unchanged, the facts of one failed lookup, which SniffReporter turns into one line of
 * text.
 */
package com.meituan.android.nom.lyingkit.sniffer;

import com.meituan.android.nom.lyingkit.InvokeZone;

/**
 * What a failed service lookup concerns: the service class and api found so far, the zone and the
 * alias asked for.
 */
public class SniffEvent {
    private final String serviceClassName;
    private final String apiName;
    private final InvokeZone zone;
    private final String alias;

    public SniffEvent(String serviceClassName, String apiName, InvokeZone zone, String alias) {
        this.serviceClassName = serviceClassName;
        this.apiName = apiName;
        this.zone = zone;
        this.alias = alias;
    }

    @Override
    public String toString() {
        // Each zone field is read separately, so a missing zone prints empty values, while a zone
        // without a business prints "null".
        String kernel = zone == null ? "" : zone.getKernelName();
        String version = zone == null ? "" : zone.getVersion();
        String business = zone == null ? "" : zone.getCustomBusiness();
        // For example, kernel "k", version "1.0", business "b", alias "a", class "C" and api "f"
        // give "kernel=k version=1.0 business=b alias=a class=C api=f".
        return "kernel=" + kernel + " version=" + version + " business=" + business
                + " alias=" + alias + " class=" + serviceClassName + " api=" + apiName;
    }
}
