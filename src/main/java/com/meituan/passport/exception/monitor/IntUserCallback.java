/*
 * Implements the monitor's ResultCallback for one login type, logging to ExceptionMonitor with the
 * type as the detail. For example, type 100 failing logs login_failure with detail 100 and then
 * reports the error.
 */
package com.meituan.passport.exception.monitor;

import com.meituan.passport.pojo.User;

/**
 * Records the outcome of a login of one login type (100 password, 200 SMS, 400 shared account).
 */
final class IntUserCallback implements ResultCallback<User> {
    private final int type;

    IntUserCallback(int type) {
        this.type = type;
    }

    @Override
    public void onSuccess(User result) {
        ExceptionMonitor.getInstance().log("login_success", String.valueOf(type));
    }

    @Override
    public void onFailure(Throwable error) {
        ExceptionMonitor.getInstance().log("login_failure", String.valueOf(type));
        ExceptionMonitor.getInstance().report(error);
    }
}
