package com.bratedex.manager;

import java.io.IOException;

public class ProcessLauncher {

    /**
     * The trailing space separates the ssh path from the machine name. The ssh.path system
     * property overrides the default path.
     */
    private static final String SSH_PATH = System.getProperty("ssh.path", "/usr/local/bin/ssh") + " ";

    /**
     * Launch a command in the background on another machine.
     *
     * @param machine The name of the machine to run the command on.
     * @param realCmd The command to run.  If this command contains output redirection
     * use of ssh might create problems with the behavior desired.  Use of rsh is
     * recommended in such a case.
     */

    public static void launch(String machine,
            String realCmd) {
        String cmd = null;

        try {
            // ssh joins the remaining arguments into one string for the remote shell.
            // Redirections, including the appended 2>&1, therefore apply on the remote machine.
            cmd = SSH_PATH
                    + machine
                    + " "
                    + realCmd
                    + " 2>&1";
            System.out.println("Launching: " + cmd);
            // No local shell runs, so every run of whitespace splits an argument and quotes are
            // not honoured. start() does not wait for the process to finish.
            new ProcessBuilder(cmd.split("\\s+")).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e) {
            System.err.println("Could not launch cmd=" + cmd);
            System.err.println("Caught exception: " + e);
        }
    }

    /* TEST */
    public static void main(String[] args) {
        launch("host-a.example",
                "/usr/local/bin/ls > " + CWD + "/ls.out");
        launch("host-b.example",
                "/usr/local/bin/touch " + CWD + "/newFile");
    }

    /**
     * The local working directory is used in paths that the remote machines resolve.
     */
    private static String CWD = System.getProperty("user.dir", "");
}
