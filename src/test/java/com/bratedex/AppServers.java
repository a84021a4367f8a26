package com.bratedex;

import static java.util.concurrent.TimeUnit.SECONDS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/** Starts app servers as a user does (StartService HOST with stubs/ on PATH and as JBOSS_HOME) and looks up their beans. */
public final class AppServers {

    private AppServers() {
    }

    /** Runs StartService host and waits for the app server's started line; its output is echoed. */
    public static Process start(String host) throws Exception {
        String stubs = new File("stubs").getAbsolutePath();
        ProcessBuilder builder = new ProcessBuilder("java", "-cp", "target/classes", "StartService", host);
        // stubs goes first, so its commands are found before any installed ones of the same name.
        builder.environment().put("PATH", stubs + File.pathSeparator + System.getenv("PATH"));
        builder.environment().put("JBOSS_HOME", stubs);
        // The test's own cosmos.url is handed on, so the server and the test read one database.
        builder.environment().put("JAVA_OPTS", "-Dcosmos.url=" + System.getProperty("cosmos.url"));
        // One reader drains both streams; a child whose pipe fills unread would block.
        Process process = builder.redirectErrorStream(true).start();
        CompletableFuture<Void> started = new CompletableFuture<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println(host + "> " + line);
                    // This must match the line AppServer.main prints exactly.
                    if (line.equals("App server stand-in started on " + host + ":1099")) {
                        started.complete(null);
                    }
                }
            } catch (IOException e) {
                started.completeExceptionally(e);
            }
            // After complete(null) this has no effect; it only fails the wait when the line never
            // came.
            started.completeExceptionally(new IllegalStateException("StartService " + host + " ended"));
        });
        // A daemon thread does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        try {
            started.get(60, SECONDS);
        } catch (Exception e) {
            // On timeout or an early end the whole process tree is ended before rethrowing.
            stop(process);
            throw e;
        }
        return process;
    }

    /** Ends the process and every process under it, the app servers that it started included. */
    public static void stop(Process process) throws Exception {
        // Descendants are collected first; once the parent dies they are no longer found under it.
        List<ProcessHandle> all = process.descendants().collect(Collectors.toList());
        all.add(process.toHandle());
        all.forEach(ProcessHandle::destroyForcibly);
        for (ProcessHandle handle : all) {
            handle.onExit().get(30, SECONDS);
        }
    }

    /** Looks up a home at host:1099 with the JNP properties that the code itself uses, and narrows it. */
    public static <T> T home(String host, String name, Class<T> type) throws Exception {
        Properties prop = new Properties();
        prop.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
        prop.put("java.naming.provider.url", host + ":1099");
        prop.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
        return type.cast(PortableRemoteObject.narrow(new InitialContext(prop).lookup(name), type));
    }
}
