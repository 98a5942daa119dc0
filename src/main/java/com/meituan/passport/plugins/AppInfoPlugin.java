/*
 * Reads the version name from the package manager each time the observable is subscribed, using
 * the context given at construction, which PluginManager.init supplies.
 */
package com.meituan.passport.plugins;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The app's version, which the token refresh sends.
 */
public class AppInfoPlugin {
    private final Context context;

    public AppInfoPlugin(Context context) {
        this.context = context;
    }

    /**
     * Emits the app's version name; raw, as the token refresh maps it to its request.
     */
    @SuppressWarnings("rawtypes")
    public Observable observeVersion() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A missing package's NameNotFoundException reaches the subscriber as an error,
                // since fromCallable reports whatever the callable throws.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        });
    }
}
