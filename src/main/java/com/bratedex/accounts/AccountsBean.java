/*
 * Carries out account requests against the accounts table: each public operation opens its own
 * connection through AccountsSessionBean, runs prepared statements, and closes the connection in a
 * finally block on every path. Expected mistakes such as an unknown or taken login name or a wrong
 * password come back as GEN_ERROR ResultObjects, while SQLExceptions are wrapped in a
 * ServerException. Passwords are stored only as output of AccountsSessionBean.hashPassword, and
 * login compares a fresh hash with the stored one. Login and logout flip the logged_in column
 * through setLoggedIn, and viewAccount reports it.
 */
package com.bratedex.accounts;

import com.bratedex.manager.ProcessLauncher;

import java.nio.charset.StandardCharsets;
import java.rmi.ServerException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;

import util.ResultObject;

/* The accounts business logic: keeps the accounts in the accounts table
   of cosmos. The session bean (AccountsSessionBean) calls it.
*/
public abstract class AccountsBean
        implements javax.ejb.EntityBean {
    /**
     * Held only in this instance's memory, not in the table; setPrimary sets it and nothing here
     * clears it.
     */
    private boolean primary = false;
    private EntityContext ctx = null;

    /**
     * Stores the key through the abstract setId and returns null, leaving the key to whatever
     * backs getId.
     */
    public Integer ejbCreate(Integer id) throws CreateException {
        setId(id);

        return null;
    }

    public void ejbPostCreate(Integer id) {
    }

    public ResultObject createAccount(String first_name, String last_name,
            String login_name, String password, int id)
            throws java.rmi.RemoteException {
        // Opened before the try so that the finally block closes it on every path, the early error
        // returns included.
        Connection conn = AccountsSessionBean.openConnection();
        try {
            PreparedStatement stmt = conn.prepareStatement(
                    "SELECT login_name FROM accounts WHERE login_name=?");
            stmt.setString(1, login_name);
            // A row for the name means it is taken: the insert is skipped and an error result is
            // returned instead.
            if (stmt.executeQuery().next()) {
                return new ResultObject(ResultObject.GEN_ERROR, "LOGIN NAME TAKEN: " + login_name);
            }

            stmt = conn.prepareStatement("INSERT INTO accounts "
                    + "(login_name, first_name, last_name, password, id) VALUES (?, ?, ?, ?, ?)");
            stmt.setString(1, login_name);
            stmt.setString(2, first_name);
            stmt.setString(3, last_name);
            // The password is never written as given; hashPassword gets null as its second
            // argument here, unlike in loginAccount.
            stmt.setString(4, AccountsSessionBean.hashPassword(password, null));
            stmt.setInt(5, id);
            stmt.executeUpdate();
            return new ResultObject("void");
        } catch (SQLException sqle) {
            // Database failures become a RemoteException subtype, so callers see them as remote
            // errors rather than as error results.
            throw new ServerException("ERROR: CreateAccount Exception", sqle);
        } finally {
            AccountsSessionBean.closeConnection(conn);
        }
    }

    public ResultObject viewAccount(String login_name)
            throws java.rmi.RemoteException {
        Connection conn = AccountsSessionBean.openConnection();
        try {
            PreparedStatement stmt = conn.prepareStatement(
                    "SELECT * FROM accounts WHERE login_name=?");
            stmt.setString(1, login_name);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                return unknown(login_name);
            }
            // Formats one line from the row, for example "ann: Ann Lee, id 7, logged out" when
            // logged_in is false.
            return new ResultObject(login_name + ": " + rs.getString("first_name") + " "
                    + rs.getString("last_name") + ", id " + rs.getInt("id")
                    + (rs.getBoolean("logged_in") ? ", logged in" : ", logged out"));
        } catch (SQLException sqle) {
            throw new ServerException("ERROR: ViewAccount Exception", sqle);
        } finally {
            AccountsSessionBean.closeConnection(conn);
        }
    }

    public ResultObject loginAccount(String login_name, String password)
            throws java.rmi.RemoteException {
        Connection conn = AccountsSessionBean.openConnection();
        try {
            PreparedStatement stmt = conn.prepareStatement(
                    "SELECT password FROM accounts WHERE login_name=?");
            stmt.setString(1, login_name);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                return unknown(login_name);
            }
            String kept = rs.getString("password");
            // The stored value's part before its first colon goes back into hashPassword, so the
            // right password reproduces the stored string exactly; a stored value without a colon
            // passes the whole string.
            String given = AccountsSessionBean.hashPassword(password, kept.split(":")[0]);
            // MessageDigest.isEqual compares the byte arrays without stopping at the first
            // difference; a mismatch answers an error and leaves logged_in untouched.
            if (!MessageDigest.isEqual(kept.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8))) {
                return new ResultObject(ResultObject.GEN_ERROR, "WRONG PASSWORD FOR: " + login_name);
            }
            // Uses the same connection, so the flag is written before the finally block closes it.
            setLoggedIn(conn, login_name, true);
            return new ResultObject(login_name + " logged in");
        } catch (SQLException sqle) {
            throw new ServerException("ERROR: LoginAccount Exception", sqle);
        } finally {
            AccountsSessionBean.closeConnection(conn);
        }
    }

    public ResultObject logoutAccount(String login_name)
            throws java.rmi.RemoteException {
        Connection conn = AccountsSessionBean.openConnection();
        try {
            // No separate lookup: zero updated rows is taken to mean an unknown login name.
            if (!setLoggedIn(conn, login_name, false)) {
                return unknown(login_name);
            }
            return new ResultObject("void");
        } catch (SQLException sqle) {
            throw new ServerException("ERROR: LogoutAccount Exception", sqle);
        } finally {
            AccountsSessionBean.closeConnection(conn);
        }
    }

    public ResultObject editAccount(String first_name, String last_name,
            String password, String login_name)
            throws java.rmi.RemoteException {
        Connection conn = AccountsSessionBean.openConnection();
        try {
            PreparedStatement stmt = conn.prepareStatement("UPDATE accounts "
                    + "SET first_name=?, last_name=?, password=? WHERE login_name=?");
            stmt.setString(1, first_name);
            stmt.setString(2, last_name);
            // Each edit stores a fresh hash of the given password, even when it equals the old
            // one, with null as second argument as in createAccount.
            stmt.setString(3, AccountsSessionBean.hashPassword(password, null));
            stmt.setString(4, login_name);
            // Zero updated rows is reported as an unknown login name rather than as an SQL error.
            if (stmt.executeUpdate() == 0) {
                return unknown(login_name);
            }
            return new ResultObject("void");
        } catch (SQLException sqle) {
            throw new ServerException("ERROR: EditAccount Exception", sqle);
        } finally {
            AccountsSessionBean.closeConnection(conn);
        }
    }

    /**
     * @return false if there is no account of that login name
     */
    private boolean setLoggedIn(Connection conn, String login_name, boolean loggedIn)
            throws SQLException {
        // Shared by loginAccount and logoutAccount; it uses the caller's connection and leaves
        // closing it to them.
        PreparedStatement stmt = conn.prepareStatement(
                "UPDATE accounts SET logged_in=? WHERE login_name=?");
        stmt.setBoolean(1, loggedIn);
        stmt.setString(2, login_name);
        return stmt.executeUpdate() > 0;
    }

    private ResultObject unknown(String login_name) {
        return new ResultObject(ResultObject.GEN_ERROR, "UNKNOWN LOGIN NAME: " + login_name);
    }

    /**
     * Answers true whenever the call reaches this bean, so a caller learns liveness by whether the
     * remote call succeeds.
     */
    public boolean isAlive()
            throws java.rmi.RemoteException {
        return true;
    }

    public void setPrimary()
            throws java.rmi.RemoteException {
        primary = true;
    }

    public boolean isPrimary()
            throws java.rmi.RemoteException {
        return (primary);
    }

    /**
     * Starts the app server again on node, as StartService does.
     */
    public void startReplica(String node)
            throws java.rmi.RemoteException {
        // The script path is handed to ProcessLauncher as a literal string; this code does not
        // expand $JBOSS_HOME.
        ProcessLauncher.launch(node, "$JBOSS_HOME/bin/run.sh");
    }

    /**
     * Abstract key accessors: ejbCreate writes through setId, so the concrete subclass the
     * container builds must back both.
     */
    public abstract void setId(Integer id);

    public abstract Integer getId();

    /**
     * Only kept in ctx; the lifecycle callbacks below do nothing, since account data is read from
     * the table on each call.
     */
    public void setEntityContext(EntityContext ctx) {
        this.ctx = ctx;
    }

    public void unsetEntityContext() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbRemove() {
    }
}
