/*
 * Observer for a member-payment request that turns its result into the ActionCallback's success or
 * failure. The returned payment data itself is ignored. Nothing is reported when no callback was
 * given.
 */
package com.zallerex.mobikeapp.util;

import com.zallerex.mobikeapp.api.MemberRepository;
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

class UserAccountManager$2 implements SingleObserver<MemberRepository.MemberPayment> {
    final UserAccountManager manager;
    final UserAccountManager.ActionCallback callback;

    UserAccountManager$2(UserAccountManager manager, UserAccountManager.ActionCallback actionCallback) {
        this.manager = manager;
        this.callback = actionCallback;
    }

    /**
     * The disposable is dropped, so the request cannot be cancelled through this observer.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onSuccess(MemberRepository.MemberPayment memberPayment) {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void onError(Throwable th) {
        if (this.callback == null) {
            return;
        }
        // Server errors keep their code and API message; network or parsing errors collapse to 502
        // and an empty string.
        if (th instanceof ApiStatusCodeException) {
            this.callback.onFailure(((ApiStatusCodeException) th).getCode(), ((ApiStatusCodeException) th).apiMessage);
        } else {
            this.callback.onFailure(502, "");
        }
    }
}
