/*
 * Implements the monitor's ResultCallback and turns each SMS-login outcome into one
 * ExceptionMonitor log entry. A failure also goes to report, so an ApiException is logged with its
 * code.
 */
package com.meituan.passport.exception.monitor;

import com.meituan.passport.pojo.User;

/**
 * Records the outcome of an SMS login, which is a sign-up when the flag is set.
 */
final class BooleanUserCallback implements ResultCallback<User> {
    private final boolean signUp;

    BooleanUserCallback(boolean signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onSuccess(User result) {
        ExceptionMonitor.getInstance().log(signUp ? "signup_success" : "login_success", "200");
    }

    @Override
    public void onFailure(Throwable error) {
        ExceptionMonitor.getInstance().log(signUp ? "signup_failure" : "login_failure", "200");
        ExceptionMonitor.getInstance().report(error);
    }
}
