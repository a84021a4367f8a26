/*
 * Session facade that forwards each call to the single replication manager entity with key 1 in
 * the local naming service. Every business method looks the entity up again, finding it by key or
 * creating it when the finder fails, so the first call on a server creates the entity. Callers
 * reach it through the session home and remote interfaces, and the primary-manager search in
 * RepManBean contacts other managers through this bean.
 */
package com.bratedex.manager;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class RepManSessionBean
        implements javax.ejb.SessionBean {

    public SessionContext ejbContext;
    public Context jndiContext; 

    public void ejbCreate() {
    }

    public boolean isPrimary()
            throws java.rmi.RemoteException {
        // Each call repeats the lookup and find, so no entity reference is kept between calls.
        RepManRemote replicationManager = getReplicationManagerEntity();

        return (replicationManager.isPrimary());
    }

    public String getPrimaryReplicationManager()
            throws java.rmi.RemoteException {
        RepManRemote replicationManager = getReplicationManagerEntity();

        return (replicationManager.getPrimaryReplicationManager());
    }

    public void register(String ipAddress)
            throws java.rmi.RemoteException {
        RepManRemote replicationManager = getReplicationManagerEntity();

        replicationManager.register(ipAddress);
    }

    public void unregister(String ipAddress)
            throws java.rmi.RemoteException {
        RepManRemote replicationManager = getReplicationManagerEntity();

        replicationManager.unregister(ipAddress);
    }

    public String getPrimaryAppServer()
            throws java.rmi.RemoteException {
        RepManRemote replicationManager = getReplicationManagerEntity();

        return (replicationManager.getPrimaryAppServer());
    }

    /**
     * The default InitialContext reaches the naming service of the server this bean runs in. Any
     * failure, including a CreateException after the finder fails, is wrapped in EJBException,
     * which the container treats as a system exception.
     */
    private RepManRemote getReplicationManagerEntity() {
        RepManRemote replicationManager = null;
        try {
            Context jndiContext = new InitialContext();

            java.lang.Object obj =
                    jndiContext.lookup("RepManHomeRemote");

            RepManHomeRemote home = (RepManHomeRemote) PortableRemoteObject.narrow(obj,
                    RepManHomeRemote.class);
            try {
                // Key 1 is the only key used, so all callers share one entity.
                replicationManager = home.findByPrimaryKey(new Integer(1));
            } catch (FinderException fe) {
                System.out.println(fe);
                try {
                    replicationManager = home.create(new Integer(1));
                } catch (CreateException fe1) {
                    System.out.println("ERROR: CANNOT CREATE REPLICATION MANAGER ENTITY BEAN");
                    // The rethrow goes to the outer catch, which wraps it.
                    throw fe1;
                }

            }
        } catch (Exception e) {
            throw new EJBException(e);
        }

        return replicationManager;
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void setSessionContext(SessionContext cntx) {
        // Stores the container-supplied context.
        this.ejbContext = cntx;
    }
}
