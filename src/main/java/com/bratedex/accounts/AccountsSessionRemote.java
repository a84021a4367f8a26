package com.bratedex.accounts;

import util.ResultObject;

/*
 * The session remote interface exposes the methods of the bean to clients.
 * This interface provides methods which can be then translated into remote 
 * method calls so that they can be called remotely.
 */


/** Remote interface for AccountsSessionBean
 */
public interface AccountsSessionRemote extends javax.ejb.EJBObject {

  /**
   * The timestamp, with login_name and the operation, identifies a request. A client retrying must
   * send the same value; a new request needs a new one, or it gets the earlier stored outcome.
   */
  public ResultObject createAccount (String first_name, String last_name,
        String login_name, String password, int id, String timestamp)
  throws java.rmi.RemoteException;

 public ResultObject viewAccount (String login_name, String timestamp)
  throws java.rmi.RemoteException;

 public ResultObject loginAccount (String login_name, String password, String timestamp)
  throws java.rmi.RemoteException;

 public ResultObject logoutAccount (String login_name, String timestamp)
  throws java.rmi.RemoteException;

 /**
  * The password comes before login_name here, unlike createAccount and loginAccount.
  */
 public ResultObject editAccount (String first_name, String last_name,
        String password, String login_name, String timestamp)
  throws java.rmi.RemoteException;

  /**
   * isAlive answers from the session bean itself. The other three are forwarded to the single
   * accounts entity with key 1.
   */
  public boolean isAlive() throws java.rmi.RemoteException;
  public void setPrimary() throws java.rmi.RemoteException;
  public boolean isPrimary() throws java.rmi.RemoteException;
  public void startReplica(String node) throws java.rmi.RemoteException;
}
