/*
 * Routes each click, passing the clicked view unchanged, to onRetrievePasswordClicked of the
 * captured LoginPasswordRetrieve, which holds all the behaviour.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class LoginPasswordRetrieveClickListenerB implements View.OnClickListener {
    private final LoginPasswordRetrieve retrieve;

    private LoginPasswordRetrieveClickListenerB(LoginPasswordRetrieve retrieve) {
        this.retrieve = retrieve;
    }

    /**
     * The constructor is private, so instances exist only through this factory, one new object per
     * call.
     */
    public static View.OnClickListener create(LoginPasswordRetrieve retrieve) {
        return new LoginPasswordRetrieveClickListenerB(retrieve);
    }

    @Override
    public void onClick(View view) {
        this.retrieve.onRetrievePasswordClicked(view);
    }
}
