package com.bratedex.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratedex.AppServers;
import com.bratedex.accounts.AccountsSessionHomeRemote;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The replication manager of the app server at 127.0.0.1, through a remote client. */
class RepManTest {

    private static Process server;
    private static RepManSessionRemote manager;

    @BeforeAll
    static void startAppServer() throws Exception {
        server = AppServers.start("127.0.0.1");
        manager = AppServers.home("127.0.0.1", "RepManSessionHomeRemote", RepManSessionHomeRemote.class).create();
    }

    /** Ends the app server and every one that it started again. */
    @AfterAll
    static void stopAppServer() throws Exception {
        AppServers.stop(server);
    }

    /**
     * Any failure, lookup or call, counts as not alive.
     */
    private static boolean isAlive(String host) {
        try {
            return AppServers.home(host, "AccountsSessionHomeRemote", AccountsSessionHomeRemote.class).create().isAlive();
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void registerAssignAPrimaryAppServerAndUnregister() throws Exception {
        // This server's manager is primary from the start, with no app server registered yet.
        assertTrue(manager.isPrimary());
        assertEquals("127.0.0.1:1099", manager.getPrimaryReplicationManager());
        assertNull(manager.getPrimaryAppServer());

        Process second = AppServers.start("127.0.0.2");
        manager.register("127.0.0.2");
        manager.register("127.0.0.1");
        try {
            // the first app server that takes it is the only primary one
            assertEquals("127.0.0.2", manager.getPrimaryAppServer());
            assertTrue(AppServers.home("127.0.0.2", "AccountsSessionHomeRemote", AccountsSessionHomeRemote.class)
                    .create().isPrimary());
        } finally {
            manager.unregister("127.0.0.2");
            manager.unregister("127.0.0.1");
            AppServers.stop(second);
        }
        assertNull(manager.getPrimaryAppServer());
    }

    @Test
    void failedAppServersAreUnregisteredAndStartedAgain() throws Exception {
        Process second = AppServers.start("127.0.0.2");
        Process third = AppServers.start("127.0.0.3");
        // a live app server after the first failed one, none after the last
        manager.register("127.0.0.2");
        manager.register("127.0.0.1");
        manager.register("127.0.0.3");
        try {
            AppServers.stop(second);
            AppServers.stop(third);
            // Both must be down before waiting, or a restart could not be told from a survivor.
            assertTrue(!isAlive("127.0.0.2") && !isAlive("127.0.0.3"));

            // the ping thread looks every 30 s; starting the app servers again takes a few more
            long deadline = System.currentTimeMillis() + 60_000;
            // 60 s covers one 30 s ping round plus the restart.
            while (!(isAlive("127.0.0.2") && isAlive("127.0.0.3")) && System.currentTimeMillis() < deadline) {
                Thread.sleep(1000);
            }
            assertTrue(isAlive("127.0.0.2"), "the app server at 127.0.0.2 was not started again");
            assertTrue(isAlive("127.0.0.3"), "the app server at 127.0.0.3 was not started again");
        } finally {
            manager.unregister("127.0.0.1");
        }
        // the failed ones were unregistered: with 127.0.0.1 gone too, there is no app server to assign
        assertNull(manager.getPrimaryAppServer());
    }
}
