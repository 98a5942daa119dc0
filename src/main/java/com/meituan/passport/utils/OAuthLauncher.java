/*
 * Two static steps: launch stores an application context, and createIntent later builds an intent
 * for the OAuth action, limited to this package and carrying the type as EXTRA_TYPE, returning it
 * only when some activity resolves it.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starts third-party sign-in: the screen that answers the passport's OAuth action for a type.
 * {@link #launch} gives it the application context its intents are made in.
 */
public final class OAuthLauncher {
    public static final String ACTION_OAUTH = "com.meituan.android.intent.action.oauth_login";
    public static final String EXTRA_TYPE = "extra_oauth_type";

    private static volatile Context appContext;

    private OAuthLauncher() {
    }

    public static void launch(Context context) {
        if (context != null) {
            // A null context keeps the earlier one; when an application context is available, it
            // is kept instead of the given one.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * The intent of the sign-in screen for this type, null before {@link #launch} or when no
     * screen of the app answers it.
     */
    public static Intent createIntent(String oauthType) {
        // Read once into a local, so a concurrent launch cannot change it between the checks
        // below.
        Context context = appContext;
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(ACTION_OAUTH);
        // setPackage limits resolution to this app's own activities.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, oauthType);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }
}
