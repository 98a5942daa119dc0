/*
 * Routes each click, passing the clicked view, to onAlreadyRegisteredClick of the captured
 * UserPhoneBindedErrorFragment, which holds all the behaviour.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class UserPhoneBindedErrorClickListenerB implements View.OnClickListener {
    private final UserPhoneBindedErrorFragment fragment;

    private UserPhoneBindedErrorClickListenerB(UserPhoneBindedErrorFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so instances exist only through this factory, one new object per
     * call.
     */
    public static View.OnClickListener create(UserPhoneBindedErrorFragment fragment) {
        return new UserPhoneBindedErrorClickListenerB(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onAlreadyRegisteredClick(view);
    }
}
