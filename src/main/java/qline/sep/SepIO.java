/*
 * Starts an external process from the absolute path of the name "sepio" and exposes its standard
 * output as fInput and its standard input as fOutput. A static monitor and the static INSTANCE
 * slot allow only one live SepIO at a time. dispose then waits for the process to exit, and it
 * treats a non-zero exit code as failure.
 */
package qline.sep;

import java.io.IOException;

import qline.basics.Monitor;
import qline.io.File;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.io.java.JavaInputStream;
import qline.io.java.JavaOutputStream;

public class SepIO
{
    /**
     * Class-wide monitor that serializes construction and disposal, so two threads cannot both
     * pass the INSTANCE check.
     */
    private static Monitor lock = new Monitor();

    private static SepIO INSTANCE;

    private Process fProcess;

    private InputStream fInput;

    private OutputStream fOutput;

    private boolean isDisposed = false;


    public SepIO()
    {
        synchronized (lock)
        {
            // The slot is freed only by dispose, so a second constructor call before that fails
            // with SepError.
            if (INSTANCE != null)
                throw new SepError("Można stworzyć tylko jeden objekt SepIO!");
            if (!init())
                throw new SepError("Błąd przy inicjacji SepIO!");
            // INSTANCE is assigned only after init succeeds, so a failed exec leaves the slot
            // empty and construction can be retried.
            INSTANCE = this;
        }
    }


    public static void emergencyDispose() 
    {
    }
    
    
    public void dispose() 
    {
        synchronized (lock)
        {
            if (isDisposed)
                return;
            // The flag is set first, so a repeated dispose returns without waiting on the process
            // a second time.
            isDisposed = true;
            // The slot is cleared before done runs, so a new SepIO can be created even when done
            // reports failure and SepError is thrown.
            INSTANCE = null;
            if (!done())
                throw new SepError("Błąd przy zwalnianiu SepIO!");
        }
    }

    public InputStream getInputStream()
    {
        return fInput;
    }

    public OutputStream getOutputStream()
    {
        return fOutput;
    }


    private boolean init() {
        try
        {
            String cmd = new File("sepio").getAbsolutePath();
            fProcess = Runtime.getRuntime().exec(cmd);
            // The process's stdout is read through fInput, and fOutput writes to its stdin.
            fInput = new JavaInputStream(fProcess.getInputStream());
            fOutput = new JavaOutputStream(fProcess.getOutputStream());
            return true;
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }


    private boolean done() {
        try {
            // Blocks the calling thread, while it holds the monitor, until the process terminates.
            int ec = fProcess.waitFor();
            if (ec != 0)
                System.out.println(this+" - done() - ec="+ec);
            if (ec == 0)
                return true;
            else
                return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

}
