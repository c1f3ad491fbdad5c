/*
 * Binds the native library NativeSEP and presents its read and write calls as class-wide input and
 * output streams. Construction runs SepInit and dispose runs SepDone, and at most one instance may
 * be live at a time. Every native call, including each read and write, runs under the same static
 * monitor, so the native side is never entered by two threads at once.
 */
package qline.sep;

import qline.basics.Monitor;
import qline.io.InputStream;
import qline.io.OutputStream;


public class SepLib
{
    private static Monitor lock = new Monitor();

    private static SepLib INSTANCE;

    private boolean isDisposed = false;


    /**
     * Static, so every SepLib instance returns the same stream objects, which the second static
     * block creates.
     */
    private static InputStream input;

    private static OutputStream output;

    static {
        // The library must be loaded before any native method runs, and this block comes ahead of
        // the one that builds the streams.
        System.loadLibrary("NativeSEP");
    }

    public SepLib()
    {
        synchronized (lock)
        {
            // A second constructor call before dispose fails, and INSTANCE is set only once
            // SepInit has returned true.
            if (INSTANCE != null)
                throw new SepError("Można stworzyć tylko jeden objekt SepLib!");
            if (!SepInit())
                throw new SepError("Błąd przy inicjacji SepLib!");            
            INSTANCE = this;
        }
    }


    public void dispose()
    {
        synchronized (lock)
        {

            if (isDisposed)
                return;

            // Setting the flag before calling SepDone means a second dispose returns early even
            // when the first one threw.
            isDisposed = true;
            INSTANCE = null;

            if (!SepDone())
                throw new SepError("Błąd przy zwalnianiu SepLib!");            
        }
    }

    public InputStream getInputStream()
    {
        return input;
    }

    public OutputStream getOutputStream()
    {
        return output;
    }
    
    /**
     * Rejects bad arguments before they reach native code. For example, a buffer of length 10 with
     * off 4 and len 7 fails because 4 + 7 = 11 exceeds 10.
     */
    private static void checkParams(byte[] buf, int off, int len)
    {
        if (buf == null)
            throw new IllegalArgumentException("buf == null");

        if (off < 0)
            throw new IllegalArgumentException("off < 0");

        if (len < 0)
            throw new IllegalArgumentException("len < 0");

        if (off + len > buf.length)
            throw new IllegalArgumentException("off + len > buf.length");
    }

    static
    {
        input = new SepLibInput();
        output = new SepLibOutput();
    }


    private static native boolean SepInit();
    private static native boolean SepDone();
    private static native boolean SepWrite(byte[] buf, int off, int len);
    private static native int SepRead(byte[] buf, int off, int len);


    private static class SepLibInput extends InputStream
    {
        protected int _read(byte[] buf, int off, int len)
        {
            checkParams(buf, off, len);
            
            // A read holds the monitor for as long as SepRead blocks, so a concurrent write or
            // dispose waits until it returns.
            synchronized (lock)
            {
                // The native int result is passed back unchanged as the read result.
                return SepRead(buf, off, len);
            }
        }

        public void dispose()
        {
        }
    }


    private static class SepLibOutput extends OutputStream
    {
        public void write(byte[] buf, int off, int len)
        {
            checkParams(buf, off, len);
            synchronized (lock)
            {
                // The native side reports only success or failure, so any false result becomes the
                // same generic SepError.
                if (!SepWrite(buf, off, len))
                    throw new SepError("Nieznany błąd SepLib.SepWrite");
            }
        }

        /**
         * Has nothing to do, because each write is handed straight to the native side.
         */
        public void flush()
        {
        }

        public void dispose()
        {
        }
    }
}
