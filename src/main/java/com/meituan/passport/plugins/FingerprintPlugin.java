/*
 * The app subclasses this and registers it with PluginManager; getFingerprint wraps the abstract
 * fingerprint() so that subscribers never receive null.
 */
package com.meituan.passport.plugins;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Supplies the device fingerprint that sign-in requests carry; the app registers its own.
 */
public abstract class FingerprintPlugin {

    /**
     * The fingerprint now, or null when none can be computed.
     */
    public abstract String fingerprint();

    /**
     * The fingerprint, computed when subscribed; an empty string stands for none.
     */
    public Observable<String> getFingerprint() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // Runs on every subscription, so each one reads the fingerprint afresh rather than
                // a value fixed when the observable was made.
                String value = fingerprint();
                return value == null ? "" : value;
            }
        });
    }
}
