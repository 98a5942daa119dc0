/*
 * Function that builds UserLockManager's unlockObservable: each UnlockRequest pushed into
 * unlockSubject becomes the Observable of String that createUnlockObservable returns for it.
 */
package com.meituan.passport;

import rx.Observable;
import rx.functions.Func1;

final class UnlockRequestMapper implements Func1<UserLockManager.UnlockRequest,
        Observable<String>> {
    private final UserLockManager owner;

    private UnlockRequestMapper(UserLockManager owner) {
        this.owner = owner;
    }

    public static Func1<UserLockManager.UnlockRequest, Observable<String>> create(
            UserLockManager owner) {
        return new UnlockRequestMapper(owner);
    }

    @Override
    public Observable<String> call(UserLockManager.UnlockRequest unlockRequest) {
        return owner.createUnlockObservable(unlockRequest);
    }
}
