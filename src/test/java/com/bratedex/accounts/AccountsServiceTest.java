package com.bratedex.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratedex.AppServers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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
    /**
     * Counter behind time(); with RUN in base 36, a millisecond value of 1000 gives "rs", so the
     * first identifiers would be "rs-1" and "rs-2".
     */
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

    /**
     * Every call yields a new identifier; tests keep one in a variable when they mean to repeat a
     * request.
     */
    private static String time() {
        return RUN + "-" + (++requests);
    }

    /**
     * Fails with the service's error message as assertion text, so a failing call shows why.
     */
    private static Object result(ResultObject result) {
        assertFalse(result.isError(), result.getErrorMsg());
        return result.getResult();
    }

    private static void assertGenError(ResultObject result) {
        assertTrue(result.isError());
        assertEquals(ResultObject.GEN_ERROR, result.getErrorType());
    }

    /** the first column of the first row that sql with one parameter answers, read from cosmos itself */
    private static String select(String sql, String parameter) throws Exception {
        // A separate JDBC connection from the cosmos.url property, the URL AppServers also hands
        // to the server, closed by try-with-resources.
        try (Connection conn = DriverManager.getConnection(System.getProperty("cosmos.url"))) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, parameter);
            ResultSet rs = stmt.executeQuery();
            // An empty answer fails the test, naming the query.
            assertTrue(rs.next(), sql);
            return rs.getString(1);
        }
    }

    /**
     * The count of open client connections in MariaDB; the reading itself holds one, equally in
     * both readings that are compared.
     */
    private static int threadsConnected() throws Exception {
        return Integer.parseInt(select(
                "SELECT VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME=?", "THREADS_CONNECTED"));
    }

    @Test
    void createViewLoginLogoutEditAndPrimary() throws Exception {
        String login = "ann" + RUN;
        // Arguments are first name, last name, login name, password, id and request identifier.
        assertEquals("void", result(accounts.createAccount("Ann", "Lee", login, "secret", 7, time())));
        assertEquals(login + ": Ann Lee, id 7, logged out", result(accounts.viewAccount(login, time())));

        assertEquals(login + " logged in", result(accounts.loginAccount(login, "secret", time())));
        assertEquals(login + ": Ann Lee, id 7, logged in", result(accounts.viewAccount(login, time())));
        assertEquals("void", result(accounts.logoutAccount(login, time())));
        assertEquals(login + ": Ann Lee, id 7, logged out", result(accounts.viewAccount(login, time())));

        assertEquals("void", result(accounts.editAccount("Anne", "Leigh", "new", login, time())));
        assertEquals(login + ": Anne Leigh, id 7, logged out", result(accounts.viewAccount(login, time())));
        result(accounts.loginAccount(login, "new", time()));

        // no password is kept as it was given, in the transactions table or in the accounts table
        assertEquals("0", select("SELECT COUNT(*) FROM transactions WHERE login_name=? AND ("
                + "input2 IN ('secret', 'new') OR input3 IN ('secret', 'new') OR input4 IN ('secret', 'new'))", login));
        // The stored password column must differ from the latest password as given.
        assertNotEquals("new", select("SELECT password FROM accounts WHERE login_name=?", login));

        // A fresh session is expected to start non-primary.
        assertFalse(accounts.isPrimary());
        accounts.setPrimary();
        assertTrue(accounts.isPrimary());
    }

    @Test
    void aRepeatedRequestIsAnsweredFromTheTransactionsTable() throws Exception {
        String login = "bob" + RUN;
        String create = time();
        assertEquals("void", result(accounts.createAccount("Bob", "Ray", login, "pw", 8, create)));
        // Same identifier: the earlier "void" comes back instead of the taken-name error a new
        // identifier gives.
        assertEquals("void", result(accounts.createAccount("Bob", "Ray", login, "pw", 8, create)));

        String view = time();
        String edit = time();
        assertEquals(login + ": Bob Ray, id 8, logged out", result(accounts.viewAccount(login, view)));
        result(accounts.editAccount("Robert", "Ray", "pw", login, edit));
        // Reusing the view identifier after the edit must return the old names, so the answer is a
        // stored one, not a new read.
        assertEquals(login + ": Bob Ray, id 8, logged out", result(accounts.viewAccount(login, view)));
        assertEquals(login + ": Robert Ray, id 8, logged out", result(accounts.viewAccount(login, time())));

        // answers from the table close their connection to cosmos too
        String in = time();
        String out = time();
        result(accounts.loginAccount(login, "pw", in));
        result(accounts.logoutAccount(login, out));
        // Baseline taken after each identifier was answered once, so the loop below only repeats
        // requests.
        int connected = threadsConnected();
        for (int i = 0; i < 3; i++) {
            accounts.createAccount("Bob", "Ray", login, "pw", 8, create);
            accounts.viewAccount(login, view);
            accounts.loginAccount(login, "pw", in);
            accounts.editAccount("Robert", "Ray", "pw", login, edit);
            accounts.logoutAccount(login, out);
        }
        // Fifteen replayed calls must raise the count by fewer than three, leaving room for
        // unrelated connections.
        assertTrue(threadsConnected() < connected + 3, "connections to cosmos were left open");
    }

    @Test
    void requestsOfOtherUsersOrKindsAtTheSameTimeAreEachCarriedOut() throws Exception {
        String login = "dan" + RUN;
        String same = time();
        result(accounts.createAccount("Eve", "Fox", "eve" + RUN, "pw", 11, same));
        // Same identifier as Eve's create but another login name, so it is carried out.
        assertEquals("void", result(accounts.createAccount("Dan", "Fox", login, "pw", 12, same)));
        result(accounts.loginAccount(login, "pw", time()));
        // Same identifier as the create but another kind of request for this user, so edit and
        // logout both run.
        assertEquals("void", result(accounts.editAccount("Daniel", "Fox", "pw", login, same)));
        assertEquals("void", result(accounts.logoutAccount(login, same)));
        assertEquals(login + ": Daniel Fox, id 12, logged out", result(accounts.viewAccount(login, time())));
    }

    @Test
    void mistakesAnswerErrorsAndAreNotReplayed() throws Exception {
        String login = "cat" + RUN;
        String view = time();
        String logout = time();
        String edit = time();
        // Every request on a name that does not exist yet fails with GEN_ERROR.
        assertGenError(accounts.viewAccount(login, view));
        assertGenError(accounts.loginAccount(login, "pw", time()));
        assertGenError(accounts.logoutAccount(login, logout));
        assertGenError(accounts.editAccount("Cat", "Poe", "pw", login, edit));
        // Repeating the failed identifiers must fail again rather than replay a stored answer.
        assertGenError(accounts.logoutAccount(login, logout));
        assertGenError(accounts.editAccount("Cat", "Poe", "pw", login, edit));

        result(accounts.createAccount("Cat", "Poe", login, "pw", 9, time()));
        String taken = time();
        assertGenError(accounts.createAccount("Other", "Cat", login, "other", 10, taken));
        // The taken-name error repeats too under the same identifier.
        assertGenError(accounts.createAccount("Other", "Cat", login, "other", 10, taken));
        assertGenError(accounts.loginAccount(login, "wrong", time()));
        // failed requests are not marked done: the same request is answered anew
        assertEquals(login + ": Cat Poe, id 9, logged out", result(accounts.viewAccount(login, view)));
    }
}
