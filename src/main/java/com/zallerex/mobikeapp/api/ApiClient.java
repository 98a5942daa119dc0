package com.zallerex.mobikeapp.api;

import android.content.Context;

/**
 * The app's client of its own API, set up once by the application at start and shared by the
 * screens through {@link #getInstance()}.
 */
public class ApiClient {
    private static ApiClient instance;

    private final Context context;

    private ApiClient(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ApiClient(context.getApplicationContext());
    }

    public static ApiClient getInstance() {
        return instance;
    }
}
