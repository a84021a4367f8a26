/*
 * Remote home that creates the replication manager session bean without arguments.
 */
package com.bratedex.manager;

public interface RepManSessionHomeRemote
        extends javax.ejb.EJBHome {

    public com.bratedex.manager.RepManSessionRemote create()
            throws java.rmi.RemoteException, javax.ejb.CreateException;
}
