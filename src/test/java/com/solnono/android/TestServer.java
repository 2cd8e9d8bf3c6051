/*
 * Lazily creates and starts one StubServer for the whole test JVM, on the port taken from the
 * solnono.server property, and hands the same instance to every caller.
 */
package com.solnono.android;

import com.solnono.server.StubServer;

import java.net.URI;

/**
 * The server stand-in that the tests' app talks to, started once on the address that the
 * build gives in the system property "solnono.server".
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /**
     * synchronized so two callers at once cannot start two servers on one port; only the port of
     * the URI is used; if the constructor throws, server stays null and the next call tries again.
     */
    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = new StubServer(URI.create(System.getProperty("solnono.server")).getPort());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
        }
        return server;
    }
}
