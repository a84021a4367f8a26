package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratedex.accounts.AccountsSessionHomeRemote;

import org.junit.jupiter.api.Test;

class StartServiceTest {

    @Test
    void startServiceStartsAnAppServerThatAnswersARemoteClient() throws Exception {
        Process server = AppServers.start("127.0.0.2");
        try {
            AccountsSessionHomeRemote home =
                    AppServers.home("127.0.0.2", "AccountsSessionHomeRemote", AccountsSessionHomeRemote.class);
            assertTrue(home.create().isAlive());
        } finally {
            AppServers.stop(server);
        }
    }
}
