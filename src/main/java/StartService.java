/*
 * Starts a remote server by running ssh through /bin/sh with the host from the first argument. It
 * then copies the process's merged output and error text to standard output, line by line, until
 * the stream ends. readALine reads just one line and is not called here.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StartService
{
  public static void main( String args[] )
  {
    try {
        // A null environment makes the child process inherit this JVM's environment.
        String[] envp = null;
        // The single quotes make $JBOSS_HOME expand on the remote host
        String[] cmd = new String[]{ "/bin/sh", "-c", "ssh "+args[0]+" '$JBOSS_HOME/bin/run.sh' 2>&1" };
        Process proc = Runtime.getRuntime().exec(cmd, envp);

        // Echo the remote server output until it ends
        readInput(proc.getInputStream());

    } catch (IOException ioe){ System.out.println(ioe); }

  }

  /**
   * Returns the first line, or null on an empty stream; the BufferedReader may read ahead past
   * that line.
   */
  public static String readALine(InputStream is)  throws java.io.IOException{
	BufferedReader br = new BufferedReader( new InputStreamReader(is) );
  	String line = "";
	line=br.readLine();
	return line;
  }

  public static String readInput(InputStream is)  throws java.io.IOException{
	BufferedReader br = new BufferedReader( new InputStreamReader(is) );
  	String line = "";
  	while ((line=br.readLine() ) != null ) {
    	System.out.println(line);
  	} 
	// The loop exits only when readLine returns null, so this always returns null.
	return line;
  }
}
