/*
 * Keeps a list of registered application server addresses for the replication manager and chooses
 * one of them as the primary application server. register and unregister edit the shared appServer
 * Vector. The RepManPingService thread started by the constructor uses the same Vector and removes
 * servers that stop answering. getPrimaryAppServer first asks each registered server over JNDI
 * whether it is already primary; if none is, it tells the first reachable server to become primary
 * and caches that address in primaryAppIP. The server-side methods do nothing or return null
 * unless this instance is primary.
 */
package com.bratedex.manager;

import com.bratedex.accounts.AccountsSessionHomeRemote;
import com.bratedex.accounts.AccountsSessionRemote;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public abstract class RepManBean
        implements javax.ejb.EntityBean {
    //EntityBean configuration variables
    public int id;
    /**
     * Replication manager addresses as host:port, polled by findPrimaryReplicationManager; any
     * entry that starts with this machine's own address is skipped.
     */
    private String[] replicationManagerList = {"203.0.113.10:1099"};
    /**
     * Shared by reference with the ping thread; register, both primary scans and the ping loop
     * lock on this Vector while they walk it.
     */
    public Vector appServer = new Vector();
    /**
     * The constructor sets this to true. While it is false, register and unregister return at once
     * and getPrimaryAppServer returns null.
     */
    private boolean primary = false;
    /**
     * Set only when a scan finds or assigns a primary, so it keeps its old value after a scan that
     * finds nothing.
     */
    private String primaryAppIP = null;
    /**
     * Comes from the jboss.bind.address system property and is null when that property is unset.
     * It is used to skip this machine in the manager list and to build its own host:port.
     */
    private String myIP = System.getProperty("jboss.bind.address"); //IP of this machine
    private EntityContext ctx = null;
    //another thread to check for failed servers
    private RepManPingService pingService = null;

    public RepManBean() {
        primary = true;

        // The thread gets this bean as well as the list, so it can call unregister on servers that
        // fail its check.
        pingService = new RepManPingService(appServer, this);
        // ejbRemove stops this thread.
        pingService.start();

    }

    /**
     * Finds the address of the primary replication manager.
     * If this is the primary, its own address is returned;
     * null if no other replication manager answers as primary.
     *
     */
    private String findPrimaryReplicationManager() {
        String primaryIPAddress = null;
        boolean foundprimary = false;

        if (primary) {
            return this.myIP + ":1099";
        }

        for (int i = 0; i
                < replicationManagerList.length; i++) {
            if (replicationManagerList[i].toLowerCase().startsWith(this.myIP.toLowerCase())) {
                continue;
            }

            java.util.Properties prop = new java.util.Properties();
            prop.put("java.naming.factory.initial",
                    "org.jnp.interfaces.NamingContextFactory");
            prop.put("java.naming.provider.url",
                    replicationManagerList[i]);
            prop.put("java.naming.factory.url.pkgs",
                    "org.jboss.naming:org.jnp.interfaces");

            // A manager that fails at lookup, create or the isPrimary call is skipped after
            // printing a numbered tag with its address, and the loop moves on.
            try {
                Context jndiContext =
                        new InitialContext(prop);
                Object ref =
                        jndiContext.lookup("RepManSessionHomeRemote");

                RepManSessionHomeRemote home = (RepManSessionHomeRemote) PortableRemoteObject.narrow(ref,
                        RepManSessionHomeRemote.class);

                RepManSessionRemote rmsr = home.create();
                System.out.println("DEATH");
                // When a second manager also claims to be primary, only a message is printed and
                // the first address found is kept.
                if (rmsr.isPrimary() && foundprimary) {
                    System.out.println("Multiple Primaries: Error");
                } else if (rmsr.isPrimary()) {
                    primaryIPAddress = replicationManagerList[i];
                    foundprimary = true;
                }
            } catch (NamingException ne) {
                System.out.println("2:" + replicationManagerList[i]);
            } catch (RemoteException re) {
                //this replication manager is down
                System.out.println("3:" + replicationManagerList[i]);
            } catch (javax.ejb.CreateException ce) {
                System.out.println("1:" + replicationManagerList[i]);
            }
        }

        // Null when no other manager answered as primary, for example when the list holds only
        // this machine.
        return primaryIPAddress;
    }

    /**
     * Stores the key through the abstract container-managed setter; null is returned as entity
     * ejbCreate methods do under container-managed persistence.
     */
    public Integer ejbCreate(Integer id) throws CreateException {
        setId(id);

        return null;
    }

    public void ejbPostCreate(Integer id) {
    }

    public boolean isPrimary()
            throws java.rmi.RemoteException {
        return (primary);
    }

    public String getPrimaryReplicationManager()
            throws java.rmi.RemoteException {
        String primaryIPAddress = findPrimaryReplicationManager();

        java.util.Properties prop = new java.util.Properties();
        prop.put("java.naming.factory.initial",
                "org.jnp.interfaces.NamingContextFactory");

        // When no primary is found, localhost:1099 is used for the context and is also the value
        // returned.
        if (primaryIPAddress != null) {
            prop.put("java.naming.provider.url", primaryIPAddress);
        } else {
            primaryIPAddress = "localhost:1099";
            prop.put("java.naming.provider.url", "localhost:1099");
        }
        prop.put("java.naming.factory.url.pkgs",
                "org.jboss.naming:org.jnp.interfaces");

        // If building the context throws NamingException, null is returned instead of the address.
        try {
            Context jndiContext =
                    new InitialContext(prop);
        } catch (NamingException ne) {
            System.out.println(ne);
            return null;
        }

        return primaryIPAddress;
    }

    public void register(String ipAddress)
            throws java.rmi.RemoteException {
        // Only the primary keeps the server list.
        if (!primary) {
            return;
        }


        boolean inserted = false;


        // The duplicate check and the add run under one lock, so no other thread can add the same
        // address between them; registering an address that is already listed changes nothing.
        synchronized (appServer) {
            for (int i = 0; i
                    < appServer.size(); i++) {
                if (((String) appServer.elementAt(i)).equals(ipAddress)) {
                    inserted = true;
                    break;
                }
            }

            if (!inserted) {
                System.out.println("INFO: APPSERVER REGISTERED: " + ipAddress);
                appServer.add(ipAddress);
            }

        }



    }

    public void unregister(String ipAddress)
            throws java.rmi.RemoteException {
        if (!primary) {
            return;
        }


        // The message prints even when the address is not listed. This loop takes no lock of its
        // own; the ping thread calls it while already holding the Vector's lock.
        System.out.println("INFO: APPSERVER UNREGISTERED: " + ipAddress);
        for (int i = 0; i
                < appServer.size(); i++) {
            if (((String) appServer.elementAt(i)).equals(ipAddress)) {
                appServer.remove(i);
            }
        }
    }

    public String getPrimaryAppServer()
            throws java.rmi.RemoteException {
        if (!primary) {
            return null;
        }

        // Short-circuit: the assign step runs only when no registered server reports itself
        // primary. Both steps fail on an empty list, which gives null.
        if (!findPrimaryAppServer() && !assignPrimaryAppServer()) {
            System.out.println("INFO: NO PRIMARY APPSERVER");
            return null;
        }

        System.out.println("INFO: PRIMARY APP SERVER: " + primaryAppIP);

        return primaryAppIP;
    }

    /**
     * Find the already assigned primary appserver
     * @return true if a primary app server could be found
     */
    private boolean findPrimaryAppServer()
            throws java.rmi.RemoteException {
        boolean foundprimary = false;

        // The lock is held for every remote call in the scan, so register and the ping loop wait
        // until the scan ends.
        synchronized (appServer) {
            for (int i = 0; i
                    < appServer.size(); i++) {
                //connect to each app server to find out if it is primary
                java.util.Properties prop = new java.util.Properties();
                prop.put("java.naming.factory.initial",
                        "org.jnp.interfaces.NamingContextFactory");
                prop.put("java.naming.provider.url",
                        (String) appServer.elementAt(i));
                prop.put("java.naming.factory.url.pkgs",
                        "org.jboss.naming:org.jnp.interfaces");

                // Any naming, remote or create failure is swallowed, and that server counts as not
                // primary.
                try {
                    Context jndiContext =
                            new InitialContext(prop);

                    Object ref =
                            jndiContext.lookup("AccountsSessionHomeRemote");

                    AccountsSessionHomeRemote home = (AccountsSessionHomeRemote) PortableRemoteObject.narrow(ref,
                            AccountsSessionHomeRemote.class);

                    AccountsSessionRemote asr = home.create();
                    boolean prim = asr.isPrimary();

                    if (prim && foundprimary) {
                        //further primaries are ignored; the first one found is kept
                    } else if (prim) {
                        primaryAppIP = (String) appServer.elementAt(i);
                        foundprimary = true;
                    }
                } catch (NamingException ne) {
                } catch (RemoteException re) {
                } catch (javax.ejb.CreateException ce) {
                }
            }
        }

        return foundprimary;
    }

    /**
     * Walks the list in order and makes the first server that accepts setPrimary the primary, then
     * stops; with [A, B, C] and A down, B is set and C is never contacted.
     */
    private boolean assignPrimaryAppServer()
            throws java.rmi.RemoteException {

        boolean setprimary = false;

        synchronized (appServer) {
            for (int i = 0; i
                    < appServer.size(); i++) {
                //connect to each app server to assign it if possible
                java.util.Properties prop = new java.util.Properties();
                prop.put("java.naming.factory.initial",
                        "org.jnp.interfaces.NamingContextFactory");
                // The stored address gets :1099 appended, so entries are expected to be bare hosts
                // here.
                prop.put("java.naming.provider.url",
                        (String) appServer.elementAt(i) + ":1099");
                prop.put("java.naming.factory.url.pkgs",
                        "org.jboss.naming:org.jnp.interfaces");

                try {
                    Context jndiContext =
                            new InitialContext(prop);

                    Object ref =
                            jndiContext.lookup("AccountsSessionHomeRemote");

                    AccountsSessionHomeRemote home = (AccountsSessionHomeRemote) PortableRemoteObject.narrow(ref,
                            AccountsSessionHomeRemote.class);

                    AccountsSessionRemote asr = home.create();
                    asr.setPrimary();
                    setprimary = true;
                    primaryAppIP = (String) appServer.elementAt(i);
                    break;
                } catch (NamingException ne) {
                } catch (RemoteException re) {
                } catch (javax.ejb.CreateException ce) {
                }
            }
        }

        // False when the list is empty or no server could be reached and set.
        return setprimary;
    }

    /**
     * Container-managed key accessors implemented by the container's generated subclass.
     */
    public abstract void setId(Integer id);

    public abstract Integer getId();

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
        // Stops the ping thread started in the constructor.
        pingService.stop();
    } 
}
