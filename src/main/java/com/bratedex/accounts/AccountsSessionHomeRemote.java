package com.bratedex.accounts;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/*
 * In order to create a session bean, the container provides the client view
 * API. The client view API includes two interfaces for creating and removing
 * session objects. The interfaces are called the session home interface and
 * the session object interface. The session bean implementation class does
 * not have to implement special methods to interact with the container. 
 * The home interface allows the client to create new session objects while 
 * remote interface provides business logic methods.
 * In addition, the home interface allows clients to get metadata. The home
 * interface has to extend javax.ejb.EJBHome interface, and the remote 
 * interface has to extend the javax.ejb.EJBObject interface.
 */
/**
 * Home interface for AccountsSessionBean
 */
public interface AccountsSessionHomeRemote extends javax.ejb.EJBHome {

        /**
         * Takes no arguments, matching the bean's empty ejbCreate. Each session object opens its
         * own connection per call, so no state carries over between calls.
         */
        public AccountsSessionRemote create() throws RemoteException,CreateException;
}
