/*
 * Authentication outcomes, each with a fixed int value from 0 to 3 returned by getValue. The value
 * does not depend on the constants' order in the enum.
 */
package com.zallerex.mobikeapp.data;

public enum AuthenticationState {

    SucceedWithoutLogin(0),
    SucceedNeedLogin(1),
    Error(2),
    ServiceChecking(3),
    ;

    private final int value;

    AuthenticationState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
