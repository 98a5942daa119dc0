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

    public Observable<String> observeVersion() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        });
    }
}
