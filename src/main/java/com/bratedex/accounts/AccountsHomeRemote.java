/*
 * Remote home for the accounts entity bean: finds it by integer key, or creates it with that key.
 */
package com.bratedex.accounts;

/**
 * remote home interface for AccountEntity
 */
public interface AccountsHomeRemote extends javax.ejb.EJBHome {
    public AccountsRemote findByPrimaryKey(Integer id)
        throws javax.ejb.FinderException, java.rmi.RemoteException;
    public AccountsRemote create(Integer id)
        throws javax.ejb.CreateException, java.rmi.RemoteException;
}
