/*
 * Pairs the fingerprint, fetched through PluginManager on every call, with the session token, read
 * from UserCenter on every subscription. PluginManager.init creates the one instance, and a second
 * init replaces it.
 */
package com.meituan.passport.plugins;

import android.content.Context;

import com.meituan.passport.UserCenter;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Who is signing in: the device fingerprint from the registered fingerprint plugin and the
 * session's current token. Null until {@link PluginManager#init} has run.
 */
public class LoginIdentityPlugin {
    private static LoginIdentityPlugin instance;

    private final Context context;

    private LoginIdentityPlugin(Context context) {
        this.context = context;
    }

    /**
     * Package-private, so only PluginManager.init builds the instance.
     */
    static synchronized void init(Context context) {
        instance = new LoginIdentityPlugin(context);
    }

    public static synchronized LoginIdentityPlugin getInstance() {
        return instance;
    }

    /**
     * The fingerprint now, or null when no fingerprint plugin is registered.
     */
    public String getFingerprint() {
        try {
            return PluginManager.getInstance().getFingerprintPlugin().fingerprint();
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught. A registered plugin's own null result is also
            // returned unchanged, so callers cannot tell the two cases apart.
            return null;
        }
    }

    /**
     * The session's token when subscribed, empty when nobody is signed in.
     */
    public Observable<String> observeToken() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // Read when subscribed, so a sign-in that happens between building the observable
                // and subscribing to it is seen.
                String token = UserCenter.getInstance(context).getToken();
                return token == null ? "" : token;
            }
        });
    }
}
