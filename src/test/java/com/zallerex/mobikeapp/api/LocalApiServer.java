/*
 * Keeps a single ApiServer for the whole test run, created and started lazily under the class
 * lock. On every call it writes the server's base address into the system property named by
 * ApiClient.SETTING.
 */
package com.zallerex.mobikeapp.api;

import stubs.api.ApiServer;

/**
 * One API stand-in for the tests, started once; each start names it again by the setting that
 * the application reads when it sets up the API client, so call it before the first application.
 */
public final class LocalApiServer {
    private static ApiServer server;

    public static synchronized ApiServer start() throws Exception {
        if (server == null) {
            server = new ApiServer();
            server.start();
        }
        System.setProperty(ApiClient.SETTING, server.base());
        return server;
    }

    private LocalApiServer() {
    }
}
