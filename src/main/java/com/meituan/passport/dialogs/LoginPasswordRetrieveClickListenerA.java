/*
 * Routes each click on the view it is attached to, with that view, to onCancelClicked of the
 * captured LoginPasswordRetrieve, which holds all the handling.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class LoginPasswordRetrieveClickListenerA implements View.OnClickListener {
    private final LoginPasswordRetrieve retrieve;

    private LoginPasswordRetrieveClickListenerA(LoginPasswordRetrieve retrieve) {
        this.retrieve = retrieve;
    }

    /**
     * The constructor is private, so every instance comes from here, and each call returns a new
     * one.
     */
    public static View.OnClickListener create(LoginPasswordRetrieve retrieve) {
        return new LoginPasswordRetrieveClickListenerA(retrieve);
    }

    @Override
    public void onClick(View view) {
        this.retrieve.onCancelClicked(view);
    }
}
