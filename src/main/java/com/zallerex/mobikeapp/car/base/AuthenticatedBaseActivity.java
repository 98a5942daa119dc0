/*
 * Gives subclasses final helpers that read login state and the session token from the user
 * identity service, fetched through the service locator on every call.
 */
package com.zallerex.mobikeapp.car.base;

import zallerex.android.common.services.ServiceLocator;

public abstract class AuthenticatedBaseActivity {
    protected final boolean isLoggedIn() {
        return ServiceLocator.Companion.getInstance().getUserIdentityService().isLoggedIn();
    }

    protected final String getUserToken() {
        return ServiceLocator.Companion.getInstance().getUserIdentityService().getToken();
    }
}
