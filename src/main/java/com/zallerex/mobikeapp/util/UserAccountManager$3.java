/*
 * Observer for a member-info request that tells the ActionCallback only whether the request
 * worked, discarding the returned info. A null callback receives nothing.
 */
package com.zallerex.mobikeapp.util;

import com.zallerex.mobikeapp.data.MUserMemberInfo;
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

class UserAccountManager$3 implements SingleObserver<MUserMemberInfo> {
    final UserAccountManager manager;
    final UserAccountManager.ActionCallback callback;

    UserAccountManager$3(UserAccountManager manager, UserAccountManager.ActionCallback actionCallback) {
        this.manager = manager;
        this.callback = actionCallback;
    }

    /**
     * The subscription handle is not stored, so the request cannot be cancelled from here.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onSuccess(MUserMemberInfo mUserMemberInfo) {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void onError(Throwable th) {
        if (this.callback == null) {
            return;
        }
        // ApiStatusCodeException gives its code and message; every other throwable maps to 502
        // with an empty message.
        if (th instanceof ApiStatusCodeException) {
            this.callback.onFailure(((ApiStatusCodeException) th).getCode(), ((ApiStatusCodeException) th).apiMessage);
        } else {
            this.callback.onFailure(502, "");
        }
    }
}
