package com.ralranix.agri.operation.record;

import stubs.server.CloudServer;

/**
 * One stand-in cloud for all the record tests of a test JVM: the record client (RecordApiManager) is made once,
 * with the URL of the first server it meets, so each test signs in its own user on this one server.
 */
public final class RecordTestServer {
    private static CloudServer server;

    private RecordTestServer() {
    }

    public static synchronized CloudServer start() throws Exception {
        if (server == null) {
            server = new CloudServer(0).start();
        }
        System.setProperty("cloud.url", server.url());
        return server;
    }
}
