/*
 * Starts at most one ImServer per test process. It publishes the server's HTTP base and socket URL
 * as system properties under ImServer's setting names.
 */
package com.synovia.yiconnect;

import java.io.IOException;

import stubs.imservice.ImServer;

/**
 * One replacement IM server for the tests, started before the first application and named by
 * the settings the app reads when it sets up the IM SDK. It is shared because the SDK keeps one
 * push connection per process.
 */
public final class LocalImServer {
    /** The token and app id of res/values/im_strings.xml. */
    public static final String TOKEN = "local-token";
    /**
     * Null until the first start; every later call returns this instance.
     */
    private static ImServer server;

    /**
     * synchronized, so two first calls cannot create two servers.
     */
    public static synchronized ImServer start() throws IOException {
        if (server == null) {
            server = new ImServer(TOKEN, "app-1");
            server.start(0, 0);
            // Set only after start has run, so the properties describe the running server.
            System.setProperty(ImServer.SERVER_SETTING, server.httpBase());
            System.setProperty(ImServer.SOCKET_SETTING, server.socketUrl());
        }
        return server;
    }

    private LocalImServer() {
    }
}
