/*
 * An RxJava Func1 that maps each emitted value to whatever handleResultCode of the captured
 * fragment returns for it.
 */
package com.meituan.passport.dialogs;

import rx.functions.Func1;

final class UserLockDialogFragmentFunc implements Func1 {
    private final UserLockDialogFragment fragment;

    private UserLockDialogFragmentFunc(UserLockDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Func1 create(UserLockDialogFragment fragment) {
        return new UserLockDialogFragmentFunc(fragment);
    }

    @Override
    public Object call(Object obj) {
        // The raw Func1 takes Object, so the emitted value must be an Integer or this cast throws
        // ClassCastException.
        return this.fragment.handleResultCode((Integer) obj);
    }
}
