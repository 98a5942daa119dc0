/*
 * Routes each click on its view, passing that view along, to onDynamicLoginClicked of the captured
 * LoginPasswordRetrieve; it keeps no state besides that reference.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class LoginPasswordRetrieveClickListenerC implements View.OnClickListener {
    private final LoginPasswordRetrieve retrieve;

    private LoginPasswordRetrieveClickListenerC(LoginPasswordRetrieve retrieve) {
        this.retrieve = retrieve;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static View.OnClickListener create(LoginPasswordRetrieve retrieve) {
        return new LoginPasswordRetrieveClickListenerC(retrieve);
    }

    @Override
    public void onClick(View view) {
        this.retrieve.onDynamicLoginClicked(view);
    }
}
