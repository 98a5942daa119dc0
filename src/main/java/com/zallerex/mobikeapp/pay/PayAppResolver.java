/*
 * Picks a browser package that offers custom tabs. It lists every activity that handles a generic
 * https view intent and keeps the packages that also export a custom tabs service. Among those it
 * prefers the one the system resolves as default.
 */
package com.zallerex.mobikeapp.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Finds the browser that opens a payment page in a custom tab.
 */
public class PayAppResolver {

    private static final String ACTION_CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

    /**
     * The default browser when it offers custom tabs, else the first browser that does; null when
     * none does.
     */
    public static String resolve(Context context) {
        PackageManager pm = context.getPackageManager();
        // A bare https URI matches any browser without naming a site.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        // With no default set, this may resolve to the system chooser, whose package matches none
        // of the browsers. In that case the first custom-tab browser is returned.
        ResolveInfo preferred = pm.resolveActivity(view, 0);
        String first = null;
        List<ResolveInfo> browsers = pm.queryIntentActivities(view, 0);
        for (ResolveInfo info : browsers) {
            String pkg = info.activityInfo.packageName;
            Intent service = new Intent(ACTION_CUSTOM_TABS_SERVICE).setPackage(pkg);
            // Browsers with no service for the custom tabs action are skipped.
            if (pm.resolveService(service, 0) == null) {
                continue;
            }
            if (preferred != null && preferred.activityInfo != null && pkg.equals(preferred.activityInfo.packageName)) {
                return pkg;
            }
            // Keeps the first match in query order as the fallback.
            if (first == null) {
                first = pkg;
            }
        }
        return first;
    }
}
