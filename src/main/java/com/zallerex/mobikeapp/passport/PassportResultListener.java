/*
 * Callback for a passport flow: a login result with its type and info, plain success, or failure
 * with a code and message.
 */
package com.zallerex.mobikeapp.passport;

import com.zallerex.mobikeapp.data.LoginInfo;

public interface PassportResultListener {
    void onLoginSucceeded(LoginType loginType, LoginInfo loginInfo);

    void onSuccess();

    void onFailure(int errorCode, String msg);
}
