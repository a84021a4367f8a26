/*
 * Remote business interface of the replication manager session bean; RepManSessionBean forwards
 * these calls to the shared entity with key 1.
 */
package com.bratedex.manager;

import java.rmi.RemoteException;

public interface RepManSessionRemote
        extends javax.ejb.EJBObject {

    public boolean isPrimary()
            throws RemoteException;

    public String getPrimaryReplicationManager()
            throws RemoteException;

    public void register(String ipAddress)
            throws RemoteException;

    public void unregister(String ipAddress)
            throws RemoteException; 

    public String getPrimaryAppServer()
            throws RemoteException;
}
