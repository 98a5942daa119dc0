/*
 * One process-wide instance, created eagerly, whose init, register and get methods are
 * synchronized on it. init must run before the app-info, location and operator getters, and each
 * register call must come before its own getter. Calling init again, or registering again,
 * replaces the earlier plugin, and registering null makes that getter throw again.
 */
package com.meituan.passport.plugins;

import android.content.Context;

/**
 * Holds what the app lends the passport: the version, position and carrier read from the context
 * given to {@link #init}, and the fingerprint, network and third-party plugins the app registers.
 * A getter whose plugin is missing throws {@link IllegalStateException}.
 */
public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    private AppInfoPlugin appInfoPlugin;
    private LocationPlugin locationPlugin;
    private OperatorPlugin operatorPlugin;
    private FingerprintPlugin fingerprintPlugin;
    private NetworkPlugin networkPlugin;
    private OAuthPlugin oAuthPlugin;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Keeps the application context, falling back to the given one when it is null, so the
        // plugins do not hold on to an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appInfoPlugin = new AppInfoPlugin(app);
        locationPlugin = new LocationPlugin(app);
        operatorPlugin = new OperatorPlugin(app);
        // Also creates the LoginIdentityPlugin singleton, which otherwise stays null.
        LoginIdentityPlugin.init(app);
    }

    public synchronized void registerFingerprintPlugin(FingerprintPlugin plugin) {
        fingerprintPlugin = plugin;
    }

    public synchronized void registerNetworkPlugin(NetworkPlugin plugin) {
        networkPlugin = plugin;
    }

    public synchronized void registerOAuthPlugin(OAuthPlugin plugin) {
        oAuthPlugin = plugin;
    }

    /**
     * Returns the AppInfoPlugin that init created.
     */
    public synchronized AppInfoPlugin getPlugin() {
        return require(appInfoPlugin, "app info");
    }

    public synchronized LocationPlugin getLocationProvider() {
        return require(locationPlugin, "location");
    }

    public synchronized OperatorPlugin getOperatorPlugin() {
        return require(operatorPlugin, "operator");
    }

    public synchronized FingerprintPlugin getFingerprintPlugin() {
        return require(fingerprintPlugin, "fingerprint");
    }

    public synchronized NetworkPlugin getNetworkPlugin() {
        return require(networkPlugin, "network");
    }

    public synchronized OAuthPlugin getOAuthPlugin() {
        return require(oAuthPlugin, "oauth");
    }

    /**
     * Shared check for every getter; the name only goes into the message, for example "passport
     * location plugin not registered".
     */
    private static <T> T require(T plugin, String name) {
        if (plugin == null) {
            throw new IllegalStateException("passport " + name + " plugin not registered");
        }
        return plugin;
    }
}
