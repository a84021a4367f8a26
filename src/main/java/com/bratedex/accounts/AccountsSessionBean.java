package com.bratedex.accounts;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import util.ResultObject;

/* Stores each request in the transactions table,
   gets a remote reference to the accounts entity bean,
   invokes it and marks the table entry as done.
*/
public class AccountsSessionBean implements SessionBean {

  /**
   * When true, every SQL text is printed before it runs; bound parameter values are not part of
   * that text.
   */
  private boolean debug = true;
  public SessionContext ejbContext;
  public Context jndiContext;
  public int id;
  /**
   * Stored in transactions.transaction_id. Cached entries are matched on time, login_name and this
   * id, so changing a value stops existing rows from matching.
   */
  public static int TID_CreateAccount = 0;
  public static int TID_EditAccount = 1;
  public static int TID_GetAccount = 2;
  public static int TID_LoginAccount = 3;
  public static int TID_LogoutAccount = 4;

  /**
   * Opens a new connection on every call; the caller must close it with closeConnection.
   */
  public static Connection openConnection() throws java.rmi.RemoteException
  {
     Connection conn = null;
     String jdbc_driver = "com.mysql.jdbc.Driver";
     String database = "jdbc:mysql://203.0.113.10/cosmos";
     database += "?user=root&password=YOUR_PASSWORD";
     // The cosmos.url system property, when set, replaces the whole built-in URL, credentials
     // included.
     database = System.getProperty("cosmos.url", database);

     try {
          // Registers the driver with DriverManager. This failure and connection failures both
          // come back as ServerException, so callers see only RemoteException.
          Class.forName(jdbc_driver);
     }
     catch (ClassNotFoundException cnfe)
     {
          throw new ServerException("ERROR: "+jdbc_driver+" NOT FOUND",cnfe);
     }
     try {
          conn = DriverManager.getConnection(database);
     }
     catch (java.sql.SQLException sqle)
     {
          throw new ServerException("ERROR: DATABASE CONNECTION ERROR",sqle);
     }
     return conn;
}

/**
 * Accepts null. A close failure is printed, not thrown, so it cannot replace the result or
 * exception of the finally block that calls it.
 */
public static void closeConnection(Connection con)
{
    try {
          if (con != null)
             con.close();
       }
    catch (java.sql.SQLException e)
    {
        System.out.println(e);
    }
}

/* A password is kept as a salt, ':' and its PBKDF2 hash, never as given.
   salt: that of a kept password, to check it, or null for a new one */
public static String hashPassword(String password, String salt) throws ServerException
{
    try {
          if (salt == null)
          {
             // 16 random bytes encode to a 24-character Base64 salt.
             byte[] random = new byte[16];
             new SecureRandom().nextBytes(random);
             salt = Base64.getEncoder().encodeToString(random);
          }
          // The salt is used as its UTF-8 Base64 text, not as decoded bytes, so a check must pass
          // back the text before ':' unchanged. 600000 iterations give a 256-bit key.
          PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 600000, 256);
          byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
          // 24-character salt, ':', then 32 hash bytes as 44 Base64 characters: 69 characters in
          // all.
          return salt + ":" + Base64.getEncoder().encodeToString(hash);
    }
    catch (GeneralSecurityException gse)
    {
        throw new ServerException("ERROR: PASSWORD HASH ERROR", gse);
    }
}

  /**
   * Sets up no state; each business call opens its own connection and looks up the entity itself.
   */
  public void ejbCreate(){}

/**
 * Builds a new JBoss naming context on every call, replacing the one from setSessionContext, and
 * returns the single accounts entity with key 1.
 */
private AccountsRemote getEntityBean() throws NamingException, RemoteException {
  Properties prop = new Properties();
                                                                                                                             
  prop.put("java.naming.factory.initial",
           "org.jnp.interfaces.NamingContextFactory");
  prop.put("java.naming.provider.url",
           "localhost");
  prop.put("java.naming.factory.url.pkgs",
           "org.jboss.naming:org.jnp.interfaces");

  jndiContext = new InitialContext(prop);
  Object obj = jndiContext.lookup ("AccountsHomeRemote");
  AccountsHomeRemote home = (AccountsHomeRemote)
     PortableRemoteObject.narrow (obj, AccountsHomeRemote.class);

  AccountsRemote accounts = null;

  try {
     accounts = home.findByPrimaryKey(new Integer(1));
  }
  catch (FinderException fe)
  {
    try {
       accounts = home.create(new Integer(1));
    }
    catch (CreateException ce) {
        throw new ServerException ("ERROR: CANNOT CREATE ACCOUNTS ENTITY BEAN",ce); }
  }
  return accounts;
}


/**
 * Repeats are detected by the key (time, login_name, transaction id). A repeat of a finished
 * request returns without calling the entity. A repeat of an unfinished one calls the entity again
 * without inserting a second row.
 */
public ResultObject createAccount(java.lang.String first_name, java.lang.String last_name,
        java.lang.String login_name, java.lang.String password, int id, String time)
        throws java.rmi.RemoteException
{
 Connection conn = null;
 try {
    // Open SQL connection
    conn = openConnection();

    // Transaction cache implementation
    // READ -- Has previous invocation of transactions with 
    // this time been received ?
    // IF YES -- Check if their outcome was stored
    //        IF YES -- Return it 
    //        ELSE -- do nothing (same as if request is not in cache yet)
    // IF NO -- Insert new inactive entry in transactions table

    String query = "SELECT * from transactions where time=? and login_name=? and transaction_id=?;";
    if (debug) System.out.println("SQL: " + query);
    PreparedStatement stmt = conn.prepareStatement(query);
    stmt.setString(1, time);
    stmt.setString(2, login_name);
    stmt.setInt(3, TID_CreateAccount);
    ResultSet rs = stmt.executeQuery();

    // A row exists; only a finished one (isActive '0') short-circuits. Create keeps no output, so
    // the reply to a repeat is always the fixed "void".
    if (rs.next() == true)
    {
       query = "SELECT * from transactions where time=? and login_name=? and transaction_id=? and isActive='0';";
       if (debug) System.out.println("SQL: " + query);
       stmt = conn.prepareStatement(query);
       stmt.setString(1, time);
       stmt.setString(2, login_name);
       stmt.setInt(3, TID_CreateAccount);
       rs = stmt.executeQuery();
       if (rs.next() == true)
       {
          return new ResultObject("void");
       }
    }
    else
    {
    // WRITE -- Store the inactive transactions with its input
    String insert = "INSERT INTO transactions VALUES (";
    insert = insert + "?, ";  // Foreign key from users table
    insert = insert + "?, "; // TID of service
    insert = insert + "1, "; // isActive = true
    insert = insert + "?, ";  // creation_time = update_time
    insert = insert + "NULL, ";
    insert = insert + "?, "; // input
    insert = insert + "?, "; // input
    insert = insert + "?, "; // input
    insert = insert + "?, "; // input
    insert = insert + "?, "; //input
    insert = insert + "NULL)"; // Output = NULL

    if (debug) System.out.println("SQL: " + insert);
    // Parameters 1 to 8 fill the ? marks in order. The password column gets a fresh salt on every
    // call, so the same password never stores the same text twice.
    stmt = conn.prepareStatement(insert);
    stmt.setString(1, login_name);
    stmt.setInt(2, TID_CreateAccount);
    stmt.setString(3, time);
    stmt.setString(4, first_name);
    stmt.setString(5, last_name);
    stmt.setString(6, login_name);
    stmt.setString(7, hashPassword(password, null));
    stmt.setInt(8, id);
    stmt.executeUpdate();
    }

    // TALK -- call the local accounts business logic
    AccountsRemote accounts = getEntityBean();
    // The entity gets the plain password; only the transactions row holds the hash.
    ResultObject robj = accounts.createAccount(first_name, last_name, login_name, password, id);

    // Update the entry in transactions table with its outcome
    if (!robj.isError())
    {
       String remove = "UPDATE transactions set isActive='0' where time=? ";
       remove += "and login_name=? and transaction_id=?;";
       if (debug) System.out.println("SQL: " + remove);
       stmt = conn.prepareStatement(remove);
       stmt.setString(1, time);
       stmt.setString(2, login_name);
       stmt.setInt(3, TID_CreateAccount);
       stmt.executeUpdate();
    }

    return robj;
  }
  catch (java.sql.SQLException sqle) {
      throw new ServerException("ERROR: CreateAccount Exception", sqle); }
  catch (java.rmi.RemoteException re) {
      throw new ServerException("ERROR: CreateAccount Exception", re); }
  catch (javax.naming.NamingException ne) {
      throw new ServerException("ERROR: CreateAccount Exception", ne); }
  finally {
      closeConnection(conn); }

}

/**
 * Same scheme as createAccount, except that the entity result is kept in output and replayed on a
 * repeat.
 */
public ResultObject viewAccount(java.lang.String login_name, String time)
        throws java.rmi.RemoteException
{
  Connection conn = null;
  try {
    // Open SQL connection
    conn = openConnection();

    // Transaction cache implementation
    // READ -- Has previous invocation of transactions with 
    // this time been received ?
    // IF YES -- Check if their outcome was stored
    //        IF YES -- Return it 
    //        ELSE -- do nothing (same as if request is not in cache yet)
    // IF NO -- Insert new inactive entry in transactions table

    String query = "SELECT * from transactions where time=? and login_name=? and transaction_id=?;";
    if (debug) System.out.println("SQL: " + query);
    PreparedStatement stmt = conn.prepareStatement(query);
    stmt.setString(1, time);
    stmt.setString(2, login_name);
    stmt.setInt(3, TID_GetAccount);
    ResultSet rs = stmt.executeQuery();

    if (rs.next() == true)
    {
       query = "SELECT * from transactions where time=? and login_name=? and transaction_id=? and isActive='0';";
       if (debug) System.out.println("SQL: " + query);
       stmt = conn.prepareStatement(query);
       stmt.setString(1, time);
       stmt.setString(2, login_name);
       stmt.setInt(3, TID_GetAccount);
       rs = stmt.executeQuery();
       if (rs.next() == true)
       {
          // A repeat gets the stored text, so a result that was not a String returns as its
          // String.valueOf form.
          return new ResultObject(rs.getString("output"));
       }
    }
    else
    {
    // WRITE -- Store the inactive transactions with its input
    String insert = "INSERT INTO transactions VALUES (";
    insert = insert + "?, ";  // Foreign key from users table
    insert = insert + "?, "; // TID of service
    insert = insert + "1, "; // isActive = True
    insert = insert + "?, ";  // creation_time = update_time
    insert = insert + "NULL, ";
    insert = insert + "?, "; // input
    // Only the login name is kept as input for a view.
    insert = insert + "NULL, "; // input
    insert = insert + "NULL, "; // input
    insert = insert + "NULL, "; // input
    insert = insert + "NULL, "; //input
    insert = insert + "NULL)"; // Output = NULL

    if (debug) System.out.println("SQL: " + insert);
    stmt = conn.prepareStatement(insert);
    stmt.setString(1, login_name);
    stmt.setInt(2, TID_GetAccount);
    stmt.setString(3, time);
    stmt.setString(4, login_name);
    stmt.executeUpdate();
    }

    // TALK -- call the local accounts business logic
    AccountsRemote accounts = getEntityBean();
    ResultObject robj = accounts.viewAccount(login_name);

    // Update the entry in transactions table with its outcome
    if (!robj.isError())
    {
       String remove = "UPDATE transactions set isActive='0', output=? ";
       remove += "where time=? and login_name=? and transaction_id=?;";
       if (debug) System.out.println("SQL: " + remove);
       stmt = conn.prepareStatement(remove);
       // Stores the result as text; this is what a later repeat with the same time returns.
       stmt.setString(1, String.valueOf(robj.getResult()));
       stmt.setString(2, time);
       stmt.setString(3, login_name);
       stmt.setInt(4, TID_GetAccount);
       stmt.executeUpdate();
    }

    return robj;
  }
  catch (java.sql.SQLException sqle) {
      throw new ServerException("ERROR: ViewAccount Exception",sqle); }
  catch (java.rmi.RemoteException re) {
      throw new ServerException("ERROR: ViewAccount Exception",re); }
  catch (javax.naming.NamingException ne) {
      throw new ServerException("ERROR: ViewAccount Exception",ne); }
  finally {
      closeConnection(conn); }
}




/**
 * The login name and a salted hash of the password are kept as inputs. A finished repeat returns
 * the stored output without calling the entity.
 */
public ResultObject loginAccount(java.lang.String login_name, java.lang.String password, String time)
        throws java.rmi.RemoteException
{
  Connection conn = null;
  try {
    // Open SQL connection
    conn = openConnection();

    // Transaction cache implementation
    // READ -- Has previous invocation of transactions with 
    // this time been received ?
    // IF YES -- Check if their outcome was stored
    //        IF YES -- Return it 
    //        ELSE -- do nothing (same as if request is not in cache yet)
    // IF NO -- Insert new inactive entry in transactions table

    String query = "SELECT * from transactions where time=? and login_name=? and transaction_id=?;";
    if (debug) System.out.println("SQL: " + query);
    PreparedStatement stmt = conn.prepareStatement(query);
    stmt.setString(1, time);
    stmt.setString(2, login_name);
    stmt.setInt(3, TID_LoginAccount);
    ResultSet rs = stmt.executeQuery();

    if (rs.next() == true)
    {
       query = "SELECT * from transactions where time=? and login_name=? and transaction_id=? and isActive='0';";
       if (debug) System.out.println("SQL: " + query);
       stmt = conn.prepareStatement(query);
       stmt.setString(1, time);
       stmt.setString(2, login_name);
       stmt.setInt(3, TID_LoginAccount);
       rs = stmt.executeQuery();
       if (rs.next() == true)
       {
          return new ResultObject(rs.getString("output"));
       }
    }
    else
    {
    // WRITE -- Store the inactive transactions with its input
    String insert = "INSERT INTO transactions VALUES (";
    insert = insert + "?, ";  // Foreign key from users table
    insert = insert + "?, "; // TID of service
    insert = insert + "1, "; // isActive = True
    insert = insert + "?, ";  // creation_time = update_time
    insert = insert + "NULL, ";
    insert = insert + "?, "; // input
    insert = insert + "?, "; // input
    insert = insert + "NULL, "; // input
    insert = insert + "NULL, "; // input
    insert = insert + "NULL, "; //input
    insert = insert + "NULL)"; // Output = NULL

    if (debug) System.out.println("SQL: " + insert);
    stmt = conn.prepareStatement(insert);
    stmt.setString(1, login_name);
    stmt.setInt(2, TID_LoginAccount);
    stmt.setString(3, time);
    stmt.setString(4, login_name);
    stmt.setString(5, hashPassword(password, null));
    stmt.executeUpdate();
    }

    // TALK -- call your local accounts business logic
    AccountsRemote accounts = getEntityBean();
    ResultObject robj = accounts.loginAccount(login_name, password);

    // Update the entry in transactions table with its outcome
    if (!robj.isError())
    {
       String remove = "UPDATE transactions set isActive='0', output=? ";
       remove += "where time=? and login_name=? and transaction_id=?;";
       if (debug) System.out.println("SQL: " + remove);
       stmt = conn.prepareStatement(remove);
       stmt.setString(1, String.valueOf(robj.getResult()));
       stmt.setString(2, time);
       stmt.setString(3, login_name);
       stmt.setInt(4, TID_LoginAccount);
       stmt.executeUpdate();
    }

    return robj;
  }
  catch (java.sql.SQLException sqle) {
      throw new ServerException("ERROR: LoginAccount Exception", sqle); }
  catch (java.rmi.RemoteException re) {
      throw new ServerException("ERROR: LoginAccount Exception", re); }
  catch (javax.naming.NamingException ne) {
      throw new ServerException("ERROR: LoginAccount Exception", ne); }
  finally {
      closeConnection(conn); }
}


/**
 * The password comes before login_name here. The row stores first name, last name, hash, then
 * login name, whereas createAccount stores the login name before the hash.
 */
public ResultObject editAccount(java.lang.String first_name, java.lang.String last_name,
    java.lang.String password, java.lang.String login_name, String time)
throws java.rmi.RemoteException
{
Connection conn = null;
try {

    conn = openConnection();

    // Transaction cache implementation
    // READ -- Has previous invocation of transactions with 
    // this time been received ?
    // IF YES -- Check if their outcome was stored
    //        IF YES -- Return it 
    //        ELSE -- do nothing (same as if request is not in cache yet)
    // IF NO -- Insert new inactive entry in transactions table

    String query = "SELECT * from transactions where time=? and login_name=? and transaction_id=?;";
    if (debug) System.out.println("SQL: " + query);
    PreparedStatement stmt = conn.prepareStatement(query);
    stmt.setString(1, time);
    stmt.setString(2, login_name);
    stmt.setInt(3, TID_EditAccount);
    ResultSet rs = stmt.executeQuery();

    if (rs.next() == true)
    {
       query = "SELECT * from transactions where time=? and login_name=? and transaction_id=? and isActive='0';";
       if (debug) System.out.println("SQL: " + query);
       stmt = conn.prepareStatement(query);
       stmt.setString(1, time);
       stmt.setString(2, login_name);
       stmt.setInt(3, TID_EditAccount);
       rs = stmt.executeQuery();
       if (rs.next() == true)
       {
          // No output is kept for an edit, so a finished repeat always returns "void".
          return new ResultObject("void");
       }
    }
    else
    {
    // WRITE -- Store the inactive transactions with its input
    String insert = "INSERT INTO transactions VALUES (";
    insert = insert + "?, ";  // Foreign key from users table
    insert = insert + "?, "; // TID of service
    insert = insert + "1, "; // isActive = True
    insert = insert + "?, ";  // creation_time = update_time
    insert = insert + "NULL, ";
    insert = insert + "?, "; // input
    insert = insert + "?, "; // input
    insert = insert + "?, "; // input
    insert = insert + "?, "; //input
    insert = insert + "NULL, "; // input
    insert = insert + "NULL)"; // Output = NULL

    if (debug) System.out.println("SQL: " + insert);
    stmt = conn.prepareStatement(insert);
    stmt.setString(1, login_name);
    stmt.setInt(2, TID_EditAccount);
    stmt.setString(3, time);
    stmt.setString(4, first_name);
    stmt.setString(5, last_name);
    stmt.setString(6, hashPassword(password, null));
    stmt.setString(7, login_name);
    stmt.executeUpdate();
    }

    // TALK -- call the local accounts business logic
    AccountsRemote accounts = getEntityBean();
    ResultObject rObj = accounts.editAccount(first_name, last_name, password, login_name);

    // Update the entry in transactions table with its outcome
    if (!rObj.isError())
    {
       String remove = "UPDATE transactions set isActive='0' where time=? ";
       remove += "and login_name=? and transaction_id=?;";
       if (debug) System.out.println("SQL: " + remove);
       stmt = conn.prepareStatement(remove);
       stmt.setString(1, time);
       stmt.setString(2, login_name);
       stmt.setInt(3, TID_EditAccount);
       stmt.executeUpdate();
    }

    return rObj;
  }
  catch (java.sql.SQLException sqle) {
      throw new ServerException("ERROR: EditAccount Exception", sqle); }
  catch (java.rmi.RemoteException re) {
      throw new ServerException("ERROR: EditAccount Exception", re); }
  catch (javax.naming.NamingException ne) {
      throw new ServerException("ERROR: EditAccount Exception", ne); }
  finally {
      closeConnection(conn); }

}



/**
 * Same scheme with only the login name as input; no output is kept, and a finished repeat returns
 * "void".
 */
public ResultObject logoutAccount(java.lang.String login_name, String time)
        throws java.rmi.RemoteException
{
Connection conn = null;
try {

    conn = openConnection();

    // Transaction cache implementation
    // READ -- Has previous invocation of transactions with 
    // this time been received ?
    // IF YES -- Check if their outcome was stored
    //        IF YES -- Return it 
    //        ELSE -- do nothing (same as if request is not in cache yet)
    // IF NO -- Insert new inactive entry in transactions table

    String query = "SELECT * from transactions where time=? and login_name=? and transaction_id=?;";
    if (debug) System.out.println("SQL: " + query);
    PreparedStatement stmt = conn.prepareStatement(query);
    stmt.setString(1, time);
    stmt.setString(2, login_name);
    stmt.setInt(3, TID_LogoutAccount);
    ResultSet rs = stmt.executeQuery();

    if (rs.next() == true)
    {
       query = "SELECT * from transactions where time=? and login_name=? and transaction_id=? and isActive='0';";
       if (debug) System.out.println("SQL: " + query);
       stmt = conn.prepareStatement(query);
       stmt.setString(1, time);
       stmt.setString(2, login_name);
       stmt.setInt(3, TID_LogoutAccount);
       rs = stmt.executeQuery();
       if (rs.next() == true)
       {
          return new ResultObject("void");
       }
    }
    else
    {
    // WRITE -- Store the inactive transactions with its input
    String insert = "INSERT INTO transactions VALUES (";
    insert = insert + "?, ";  // Foreign key from users table
    insert = insert + "?, "; // TID of service
    insert = insert + "1, "; // isActive = True
    insert = insert + "?, ";  // creation_time = update_time
    insert = insert + "NULL, ";
    insert = insert + "?, "; // input
    insert = insert + "NULL, "; // input
    insert = insert + "NULL, "; // input
    insert = insert + "NULL, "; //input
    insert = insert + "NULL, "; // input
    insert = insert + "NULL)"; // Output = NULL

    if (debug) System.out.println("SQL: " + insert);
    stmt = conn.prepareStatement(insert);
    stmt.setString(1, login_name);
    stmt.setInt(2, TID_LogoutAccount);
    stmt.setString(3, time);
    stmt.setString(4, login_name);
    stmt.executeUpdate();
    }

    // TALK -- call the accounts business logic
    AccountsRemote accounts = getEntityBean();
    ResultObject rObj = accounts.logoutAccount(login_name);

    if (!rObj.isError())
    {
       String remove = "UPDATE transactions set isActive='0' where time=? ";
       remove += "and login_name=? and transaction_id=?;";
       if (debug) System.out.println("SQL: " + remove);
       stmt = conn.prepareStatement(remove);
       stmt.setString(1, time);
       stmt.setString(2, login_name);
       stmt.setInt(3, TID_LogoutAccount);
       stmt.executeUpdate();
    }

    return rObj;
  }
  catch (java.sql.SQLException sqle) {
      throw new ServerException("ERROR: EditAccount Exception", sqle); }
  catch (java.rmi.RemoteException re) {
      throw new ServerException("ERROR: EditAccount Exception", re); }
  catch (javax.naming.NamingException ne) {
      throw new ServerException("ERROR: EditAccount Exception", ne); }
  finally {
      closeConnection(conn); }

}



/**
 * Answers without touching the database or the entity, so true shows only that this bean answered.
 */
public boolean isAlive() throws java.rmi.RemoteException
{
   return true;
}

/**
 * Forwarded to the entity with key 1 with no database access; naming failures are wrapped as
 * ServerException.
 */
public void setPrimary() throws java.rmi.RemoteException { 

   try {
   AccountsRemote accounts = getEntityBean();
   accounts.setPrimary();
   } catch (java.rmi.RemoteException re) {
      throw new ServerException("ERROR: SetPrimary Exception", re); }
     catch (javax.naming.NamingException ne) {
      throw new ServerException("ERROR: SetPrimary Exception", ne); }
}

/**
 * Asks the same key-1 entity that setPrimary changes.
 */
public boolean isPrimary() throws java.rmi.RemoteException{

  try {
   AccountsRemote accounts = getEntityBean();
   return accounts.isPrimary();
   } catch (java.rmi.RemoteException re) {
      throw new ServerException("ERROR: IsPrimary Exception", re); }
     catch (javax.naming.NamingException ne) {
      throw new ServerException("ERROR: IsPrimary Exception", ne); }
}

/**
 * Passes node to the entity unchanged.
 */
public void startReplica(String node) throws java.rmi.RemoteException {

   try {
   AccountsRemote accounts = getEntityBean();
   accounts.startReplica(node);
   } catch (java.rmi.RemoteException re) {
      throw new ServerException("ERROR: StartReplica Exception", re); }
     catch (javax.naming.NamingException ne) {
      throw new ServerException("ERROR: StartReplica Exception", ne); }
}



public void ejbRemove(){}

  public void ejbActivate () {
  }

  public void ejbPassivate () {
  }


  /**
   * getEntityBean replaces this default context before every lookup. A naming failure here aborts
   * bean setup as an EJBException.
   */
  public void setSessionContext (SessionContext cntx) {
    ejbContext = cntx;

    try {
      jndiContext = new InitialContext ();
    }
    catch (NamingException ne) {
      throw new EJBException (ne);
    }
  }

}
