/*
 * Observer for a payment-info request that reduces the outcome to an ActionCallback: success
 * without data, or failure with a code and message. A null callback makes both outcomes silent.
 */
package com.zallerex.mobikeapp.util;

import com.zallerex.mobikeapp.data.MPaymentInfo;
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

class UserAccountManager$1 implements SingleObserver<MPaymentInfo> {
    final UserAccountManager manager;
    final UserAccountManager.ActionCallback callback;

    UserAccountManager$1(UserAccountManager manager, UserAccountManager.ActionCallback actionCallback) {
        this.manager = manager;
        this.callback = actionCallback;
    }

    /**
     * The subscription is not kept, so this observer offers no way to cancel the request.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onSuccess(MPaymentInfo mPaymentInfo) {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void onError(Throwable th) {
        if (this.callback == null) {
            return;
        }
        // API status errors pass on their own code and message; any other error is reported as 502
        // with an empty message.
        if (th instanceof ApiStatusCodeException) {
            this.callback.onFailure(((ApiStatusCodeException) th).getCode(), ((ApiStatusCodeException) th).apiMessage);
        } else {
            this.callback.onFailure(502, "");
        }
    }
}
