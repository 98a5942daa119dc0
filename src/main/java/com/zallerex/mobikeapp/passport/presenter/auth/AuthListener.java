/*
 * Callback contract for authorization flows, reporting failure or success tagged with a presenter
 * id, plus status changes and progress counts.
 */
package com.zallerex.mobikeapp.passport.presenter.auth;

import java.util.Map;

import mt.protect.MTProtect;

@MTProtect(withInner = true)
public interface AuthListener {

    void onFailure(int presenterId, int errorCode, Throwable throwable);

    void onStatusChanged(int status);

    void onProgress(int total, int current);

    void onSuccess(int presenterId, int transNo, Map<String, String> message);
}
