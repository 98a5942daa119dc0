/*
 * Lets shared code get intents for the app's screens and read the app's switches through one
 * implementation that the app registers. Services.getRouter and Services.Payment look it up
 * through the registrations on each call; createWebIntent is a static helper over any provider.
 */
package zallerex.android.common.services.route;

import android.content.Context;
import android.content.Intent;

/**
 * The app's screens and switches that the shared libraries reach without naming the app's
 * classes. The app registers its implementation with the ServiceLocator at start.
 */
public interface RouteProvider {
    boolean isFeatureEnabled();

    boolean isSplashStartupSelected();

    boolean isMqttLongConnectEnabled();

    boolean isButtonNumbersEnabled();

    boolean isOpenSslEnabled();

    String getKnbAppVersion();

    void reportIconOpen(int index);

    Intent getVerifyStateIntent(Context context, String state, String type, String from);

    /**
     * Used by Services.Payment.buildCardIntent, which passes its arguments through unchanged;
     * sourceType takes the Routes values.
     */
    Intent getCreditCardSelectIntent(Context context, int sourceType, int selectedIndex, boolean showAll);

    Intent getMembershipSelectIntent(Context context);

    Intent getTermsIntent(Context context);

    Intent getChatIntent(Context context);

    Intent getMainTabIntent(Context context);

    Intent getRegisterFreeTryOutIntent(Context context);

    Intent getSplashIntent(Context context, String splashPageId);

    /**
     * Unlike the other intent methods, this one takes no Context.
     */
    Intent getWebViewIntent(String url, String sourceType, boolean checkDomain);

    Intent getDirectWebIntent(Context context);

    /** The web page at url, through the given provider. */
    static Intent createWebIntent(RouteProvider provider, String url, String sourceType, boolean checkDomain) {
        // Only delegates, so it behaves exactly as the given provider's getWebViewIntent.
        return provider.getWebViewIntent(url, sourceType, checkDomain);
    }
}
