/*
 * Keeps one process-wide AuthListener in a static field: setListener on the singleton INSTANCE
 * replaces it, null clears it, and the static getListener reads it.
 */
package com.zallerex.mobikeapp.passport.presenter.auth;

import android.support.annotation.Nullable;

public final class AuthListenerHolder {
    public static final AuthListenerHolder INSTANCE = new AuthListenerHolder();

    private AuthListenerHolder() {
    }

    private static AuthListener listener;

    public static AuthListener getListener() {
        return listener;
    }

    public final void setListener(@Nullable AuthListener value) {
        listener = value;
    }
}
