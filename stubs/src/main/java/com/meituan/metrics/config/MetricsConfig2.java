// Stand-in for the metrics SDK's config (com.meituan.metrics.config): the page switches of the
// remote config. With no remote config known (see RemoteConfigManager), no page is sampled or
// watched for lags.
package com.meituan.metrics.config;

import java.util.Collections;
import java.util.Set;

public final class MetricsConfig2 {
    private static final MetricsConfig2 INSTANCE = new MetricsConfig2();

    private volatile Set<String> sampledPages = Collections.emptySet();
    private volatile Set<String> watchedPages = Collections.emptySet();

    public static MetricsConfig2 getInstance() {
        return INSTANCE;
    }

    public boolean isSampleEnabled(String page) {
        return page != null && sampledPages.contains(page);
    }

    public boolean isPageEnabled(String page) {
        return page != null && watchedPages.contains(page);
    }
}
