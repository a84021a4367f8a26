/*
 * Remote home interface of the replication manager entity, which creates the entity or finds it by
 * its Integer key.
 */
package com.bratedex.manager;

public interface RepManHomeRemote
        extends javax.ejb.EJBHome {

    public com.bratedex.manager.RepManRemote create(Integer id)
            throws javax.ejb.CreateException, java.rmi.RemoteException;

    public RepManRemote findByPrimaryKey(Integer id)
            throws javax.ejb.FinderException, java.rmi.RemoteException;
}
