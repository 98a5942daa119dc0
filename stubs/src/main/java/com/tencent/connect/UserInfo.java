// Stand-in for the QQ sign-in SDK: the profile request; QQ's server can't be reached here.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            // The error arrives before this call returns; the real SDK answers later, after its
            // request.
            listener.onError(new UiError(-2, "QQ service unavailable", token == null ? null : token.getOpenId()));
        }
    }
}
