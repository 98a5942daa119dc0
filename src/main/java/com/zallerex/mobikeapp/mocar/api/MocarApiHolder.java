/*
 * Gives Java callers the single MocarApi instance through a static getter.
 */
package com.zallerex.mobikeapp.mocar.api;

public final class MocarApiHolder {

    private static final MocarApi api = MocarApi.INSTANCE;

    public static final MocarApi getApi() {
        return api;
    }
}
