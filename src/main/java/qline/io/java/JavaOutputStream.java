/*
 * Adapts a java.io.OutputStream to the qline OutputStream API. Checked java.io.IOExceptions from
 * write and flush are rethrown as qline.io.IOException with the original's text. A Monitor guards
 * the wrapped reference. getOut rejects use after dispose, and dispose clears the reference once
 * and closes the stream only when it is owned.
 */
package qline.io.java;

import java.io.IOException;

import qline.basics.Basic;
import qline.basics.Monitor;
import qline.io.OutputStream;
import qline.io.StreamDisposedException;

public final class JavaOutputStream extends OutputStream {
    private java.io.OutputStream out;
    /**
     * When false, dispose leaves the wrapped stream open and only stops this adapter from using
     * it.
     */
    private boolean disposeAfter;
    private Monitor lock = new Monitor();
    private String info;

    public JavaOutputStream( java.io.OutputStream out, boolean disposeAfter, String info ) {
        this.out = out;
        this.disposeAfter = disposeAfter;
        this.info = info;
    }
    
    public JavaOutputStream( java.io.OutputStream out, boolean disposeAfter ) {
        this( out, disposeAfter, "Java " + out );
    }
    
    public JavaOutputStream( java.io.OutputStream out ) {
        // With this constructor the adapter owns the stream, so dispose closes it.
        this( out, true );
    }

    /**
     * Throws StreamDisposedException with the description once dispose has run. The returned
     * stream is used after the lock is released.
     */
    private java.io.OutputStream getOut() {
        synchronized( lock ) {
            if( out==null ) throw new StreamDisposedException( info );
            return out;
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        java.io.OutputStream outP = getOut();
        try {
            outP.write( buf, off, len );
        } catch( IOException e ) {
            throw new qline.io.IOException( e.toString() );
        }
    }

    @Override
    public void flush() {
        // Flush goes through the same disposal check as write, so it fails after dispose instead
        // of reaching a closed stream.
        java.io.OutputStream outP = getOut();
        try {
            outP.flush();
        } catch( IOException e ) {
            throw new qline.io.IOException( e.toString() );
        }
    }

    @Override
    public void dispose() {
        synchronized( lock ) {
            // Only the first dispose detaches and possibly closes the stream; later calls return
            // at once.
            if( out==null ) return;
            java.io.OutputStream outP = out;
            out = null;
            if( !disposeAfter ) return;
            try {
                outP.close();
            } catch( IOException e ) {
                // A failing close is logged through Basic.error, not propagated.
                Basic.error( e );
            }
        }
    }

    @Override
    public String toString() {
        return info;
    }

}
