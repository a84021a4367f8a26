package com.bratedex.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratedex.AppServers;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import util.ResultObject;

/** The accounts service, through a remote client of the app server at 127.0.0.1, with MariaDB behind it. */
class AccountsServiceTest {

    private static Process server;
    private static AccountsSessionRemote accounts;
    /** the database outlives a run: login names and request times are new each run */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    private static int requests = 0;

    @BeforeAll
    static void startAppServer() throws Exception {
        server = AppServers.start("127.0.0.1");
        accounts = AppServers.home("127.0.0.1", "AccountsSessionHomeRemote", AccountsSessionHomeRemote.class).create();
    }

    @AfterAll
    static void stopAppServer() throws Exception {
        AppServers.stop(server);
    }

    private static String time() {
        return RUN + "-" + (++requests);
    }

    private static Object result(ResultObject result) {
        assertFalse(result.isError(), result.getErrorMsg());
        return result.getResult();
    }

    private static void assertGenError(ResultObject result) {
        assertTrue(result.isError());
        assertEquals(ResultObject.GEN_ERROR, result.getErrorType());
    }

    @Test
    void createViewLoginLogoutEditAndPrimary() throws Exception {
        String login = "ann" + RUN;
        assertEquals("void", result(accounts.createAccount("Ann", "Lee", login, "secret", 7, time())));
        assertEquals(login + ": Ann Lee, id 7, logged out", result(accounts.viewAccount(login, time())));

        assertEquals(login + " logged in", result(accounts.loginAccount(login, "secret", time())));
        assertEquals(login + ": Ann Lee, id 7, logged in", result(accounts.viewAccount(login, time())));
        assertEquals("void", result(accounts.logoutAccount(login, time())));
        assertEquals(login + ": Ann Lee, id 7, logged out", result(accounts.viewAccount(login, time())));

        assertEquals("void", result(accounts.editAccount("Anne", "Leigh", "new", login, time())));
        assertEquals(login + ": Anne Leigh, id 7, logged out", result(accounts.viewAccount(login, time())));
        result(accounts.loginAccount(login, "new", time()));

        assertFalse(accounts.isPrimary());
        accounts.setPrimary();
        assertTrue(accounts.isPrimary());
    }

    @Test
    void aRepeatedRequestIsAnsweredFromTheTransactionsTable() throws Exception {
        String login = "bob" + RUN;
        String create = time();
        assertEquals("void", result(accounts.createAccount("Bob", "Ray", login, "pw", 8, create)));
        assertEquals("void", result(accounts.createAccount("Bob", "Ray", login, "pw", 8, create)));

        String view = time();
        assertEquals(login + ": Bob Ray, id 8, logged out", result(accounts.viewAccount(login, view)));
        result(accounts.editAccount("Robert", "Ray", "pw", login, time()));
        assertEquals(login + ": Bob Ray, id 8, logged out", result(accounts.viewAccount(login, view)));
        assertEquals(login + ": Robert Ray, id 8, logged out", result(accounts.viewAccount(login, time())));
    }

    @Test
    void mistakesAnswerErrorsAndAreNotReplayed() throws Exception {
        String login = "cat" + RUN;
        String view = time();
        assertGenError(accounts.viewAccount(login, view));
        assertGenError(accounts.loginAccount(login, "pw", time()));
        assertGenError(accounts.logoutAccount(login, time()));
        assertGenError(accounts.editAccount("Cat", "Poe", "pw", login, time()));

        result(accounts.createAccount("Cat", "Poe", login, "pw", 9, time()));
        assertGenError(accounts.createAccount("Other", "Cat", login, "other", 10, time()));
        assertGenError(accounts.loginAccount(login, "wrong", time()));
        // the failed view stored no output: the same request is now answered anew
        assertEquals(login + ": Cat Poe, id 9, logged out", result(accounts.viewAccount(login, view)));
    }
}
