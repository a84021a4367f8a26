/*
 * Background thread that, after each 30-second sleep, checks every registered application server
 * by looking up its accounts session bean on port 1099 and calling isAlive. A server that fails
 * the check is removed through the owning bean's unregister. The next live server in the list, or
 * else the first one left, is asked to start a replica of the failed server. The list is the same
 * Vector the bean edits, and each whole scan runs while holding its lock.
 */
package com.bratedex.manager;

import com.bratedex.accounts.AccountsSessionHomeRemote;
import com.bratedex.accounts.AccountsSessionRemote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class RepManPingService extends Thread {

    //maintain a list of alive app servers
    Vector appServer = null; //vector of strings containing the IP of an app server
    /**
     * Bean whose unregister removes failed servers from the shared list.
     */
    RepManBean bean = null;

    public RepManPingService(Vector appServer, RepManBean bean) {
        this.appServer = appServer;
        this.bean = bean;
    }

    public void run() {
        // The loop has no exit, so the thread runs until it is stopped from outside.
        while (true) //infinite loop
        {
            //sleep for 30 seconds
            int millis = 30 * 1000;

            try {
                // An interrupt only ends the sleep early and prints a message; the scan still
                // runs.
                sleep(millis);
            } catch (InterruptedException ie) {
                System.out.println("error");
            }

            //ping thread
            synchronized (appServer) {
                // Holds the latest failed server until a live one is found to host its replica. A
                // second failure before that replaces it, so only the later one gets a replica.
                String failedServer = null;
                for (int i = 0; i
                        < appServer.size(); i++) {

                    String server = (String) appServer.elementAt(i);
                    if (!AppServerAlive(server)) {
                        System.out.println("ERROR: APPLICATION SERVER CRASHED: " + server);

                        //start process on failed host
                        System.out.println("ERROR: MUST RESTORE APPLICATION ON IP: " + server);
                        failedServer = server; //one at a time fix
                        try {
                            // If unregister throws, the index is not stepped back.
                            bean.unregister(failedServer);
                            i--; //the next entry has moved into this place
                        } catch (RemoteException re) {
                            System.out.println(re);
                        }

                    } else {
                        //start replica on replica server
                        System.out.println("INFO: " + server + " IS ALIVE");

                        // Example: with [A, B] and A down, A is removed and B moves to index 0.
                        // The decrement revisits index 0, finds B alive and asks B to host A's
                        // replica.
                        if (failedServer != null) {
                            startReplica(server, failedServer);
                            failedServer = null;
                        }

                    }

                }

                //no live server came after the failed one: the first live one starts it
                if (failedServer != null && appServer.size() > 0) {
                    // Example: with [A, B] and B down, B fails last, so A at index 0 hosts the
                    // replica. If the failed server was the only entry, the list is now empty and
                    // nothing is started.
                    startReplica((String) appServer.elementAt(0), failedServer);
                }
            }

        }//end while
    }

    /**
     * Prints each line of the stream until it ends and returns the last readLine result, which is
     * null once the stream is exhausted.
     */
    public static String readInput(InputStream is) throws IOException {

        // Create a BufferedReader on the InputStream.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = "";
        // Read line from command and print it.
        while ((line = br.readLine()) != null) {
            System.out.println(line);
        }

        return line;
    }

    /**
     * Returns true only when the remote startReplica call completes. Naming, remote and create
     * failures are printed and give false.
     */
    private boolean startReplica(String ip, String failedServer) {
        java.util.Properties prop = new java.util.Properties();
        prop.put("java.naming.factory.initial",
                "org.jnp.interfaces.NamingContextFactory");
        prop.put("java.naming.provider.url",
                ip + ":1099");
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
            asr.startReplica(failedServer);
            return (true);
        } catch (RemoteException re) {
            System.out.println(re);
        } catch (NamingException ne) {
            System.out.println(ne);
        } catch (javax.ejb.CreateException ce) {
            System.out.println(ce);
        }

        return (false);
    }

    /**
     * Prints the command and all system properties, runs the fixed command through Runtime.exec
     * and echoes its output. It returns false only if starting or reading throws IOException.
     */
    private boolean restoreServer(String ip) {
        try {
            String[] envp = null;
            String[] cmd;

            cmd = new String[3];

            cmd[0] = "putty.exe";
            cmd[1] = "";
            cmd[2] = "";

            System.out.println(cmd[0] + " " + cmd[1] + " " + cmd[2]);

            System.out.println(System.getProperties());
            Process shell = Runtime.getRuntime().exec(cmd, envp);

            readInput(shell.getInputStream());
        } catch (IOException ioe) {
            System.out.println(ioe);
            return (false);
        }

        return (true);
    }

    /**
     * A server counts as alive only if lookup, create and isAlive all succeed. Naming failures are
     * silent; remote and create failures are printed.
     */
    private boolean AppServerAlive(String ip) {
        java.util.Properties prop = new java.util.Properties();
        prop.put("java.naming.factory.initial",
                "org.jnp.interfaces.NamingContextFactory");
        prop.put("java.naming.provider.url",
                ip + ":1099");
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
            asr.isAlive();
            return (true);
        } catch (RemoteException re) {
            System.out.println(re);
        } catch (NamingException ne) {
            //do nothing
        } catch (javax.ejb.CreateException ce) {
            System.out.println(ce);
        }

        return (false); //un-alive
    }
}
