/*
 * Builds a locator on the application context (or on the given context when that is null) and
 * stores the same context in ContextHolder before returning.
 */
package com.meituan.android.common.locate;

import android.content.Context;

import com.meituan.android.common.locate.provider.ContextHolder;

import okhttp3.OkHttpClient;

/**
 * Builds the locator.
 */
public class DeviceLocatorFactory {
    public DeviceLocator create(Context context, OkHttpClient httpClient, String sdkName, int authType) {
        // The application context is both stored in ContextHolder and handed to the locator.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ContextHolder.setContext(app);
        return new DeviceLocator(app, httpClient, sdkName, authType);
    }
}
