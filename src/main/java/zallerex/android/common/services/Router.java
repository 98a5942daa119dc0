/*
 * Builds intents for screens by asking the registered RouteProvider or RouteResolver at each call,
 * so a missing registration throws IllegalStateException from require. Most public methods are
 * extra names over a few primary ones: web pages go through the three-argument buildIntent,
 * membership through membershipIntent, and the terms through buildIntent(Context). It only returns
 * intents. ActivityStarter can start them and turns a null one into false.
 */
package zallerex.android.common.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zallerex.android.common.services.route.RouteProvider;
import zallerex.android.common.services.route.RouteResolver;

/**
 * The intents of the app's screens, as the screens ask for them: web pages and the app's own
 * pages come from the RouteProvider, app links from the RouteResolver, both registered by the app
 * with the ServiceLocator.
 */
public final class Router {
    /** The app link of the QR scanner. */
    static final String SCAN_LINK = "zallerex://home/scan";

    private final ServiceLocator.Registrations registrations;

    Router(ServiceLocator.Registrations registrations) {
        this.registrations = registrations;
    }

    private RouteProvider routes() {
        return registrations.require(RouteProvider.class);
    }

    /** The web page at url; title is the page's source type. */
    public Intent buildIntent(String url, String title) {
        // The two-argument forms all pass checkDomain as false, createIntent and webPageIntent
        // included.
        return buildIntent(url, title, false);
    }

    /** The web page at url; with checkDomain the app's own domains get the country's path. */
    public Intent buildIntent(String url, String title, boolean checkDomain) {
        return routes().getWebViewIntent(url, title, checkDomain);
    }

    public Intent buildWebIntent(String url, String title, boolean checkDomain) {
        return buildIntent(url, title, checkDomain);
    }

    /**
     * Same name as the four-argument createIntent below, which builds the verification state page
     * instead; the argument types pick the overload.
     */
    public Intent createIntent(String url, String title) {
        return buildIntent(url, title, false);
    }

    public Intent webPageIntent(String url, String title) {
        return buildIntent(url, title, false);
    }

    /** The terms of use. */
    public Intent buildIntent(Context context) {
        // Shares the name buildIntent with the web overloads but takes only a Context, so a single
        // argument always picks the terms page.
        return routes().getTermsIntent(context);
    }

    public Intent getUserAgreementIntent(Context context) {
        return buildIntent(context);
    }

    public Intent userProtocolIntent(Context context) {
        return buildIntent(context);
    }

    /** The page that shows a verification's state. */
    public Intent createIntent(Context context, String state, String type, String from) {
        return routes().getVerifyStateIntent(context, state, type, from);
    }

    public Intent membershipIntent(Context context) {
        return routes().getMembershipSelectIntent(context);
    }

    public Intent createAcquireIntent(Context context) {
        return membershipIntent(context);
    }

    public Intent getMembershipIntent(Context context) {
        return membershipIntent(context);
    }

    /**
     * Takes an Activity but passes it on as a Context, giving the same membership intent as the
     * other names.
     */
    public Intent intentFor(Activity activity) {
        return membershipIntent(activity);
    }

    /** A new rider's first step after the password: choosing a membership. */
    public Intent routeForFirstBikeTutorialFlow(Context context) {
        return membershipIntent(context);
    }

    /** Customer service is the chat with an agent. */
    public Intent customerServiceIntent(Context context) {
        return routes().getChatIntent(context);
    }

    public Intent chinaCustomerServiceIntent(Context context) {
        return customerServiceIntent(context);
    }

    public Intent resolve(Uri uri) {
        // The RouteResolver is required on each call, and what an unknown uri yields is decided by
        // that resolver.
        return registrations.require(RouteResolver.class).resolve(uri);
    }

    /** The QR scanner, by its app link. */
    public Intent getScanIntent(Context context) {
        // Parses SCAN_LINK on each call and resolves it like any other app link.
        return resolve(Uri.parse(SCAN_LINK));
    }
}
