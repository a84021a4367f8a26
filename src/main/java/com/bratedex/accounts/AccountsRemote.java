/*
 * Remote view of the accounts entity bean. Each account call returns a ResultObject. The last four
 * calls report liveness, set or query the primary role, and start a replica on a named node.
 */
package com.bratedex.accounts;

import util.ResultObject;

/** remote interface for AccountsBean
 */
public interface AccountsRemote extends javax.ejb.EJBObject {

  public ResultObject createAccount (String first_name, String last_name,
        String login_name, String password, int id)
  throws java.rmi.RemoteException;

 public ResultObject viewAccount (String login_name)
  throws java.rmi.RemoteException;

 public ResultObject loginAccount (String login_name, String password)
  throws java.rmi.RemoteException;

 public ResultObject logoutAccount (String login_name)
  throws java.rmi.RemoteException;

 /**
  * The password comes before login_name here, unlike createAccount, so callers must keep this
  * order.
  */
 public ResultObject editAccount (String first_name, String last_name,
        String password, String login_name)
  throws java.rmi.RemoteException;

  public boolean isAlive() throws java.rmi.RemoteException;
  public void setPrimary() throws java.rmi.RemoteException;
  public boolean isPrimary() throws java.rmi.RemoteException;
  public void startReplica(String node) throws java.rmi.RemoteException;
}
