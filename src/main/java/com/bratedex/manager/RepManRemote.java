/*
 * Remote view of the replication manager entity, through which callers ask about primary status
 * and addresses and maintain the registered application server list.
 */
package com.bratedex.manager;

public interface RepManRemote extends javax.ejb.EJBObject {

    public boolean isPrimary()
            throws java.rmi.RemoteException;

    public String getPrimaryReplicationManager()
            throws java.rmi.RemoteException;

    public void register(String ipAddress)
            throws java.rmi.RemoteException;

    public void unregister(String ipAddress)
            throws java.rmi.RemoteException;

    public String getPrimaryAppServer()
            throws java.rmi.RemoteException;
}
