/*
 * Adapts a java.io.InputStream to the qline InputStream API, turning each java.io.IOException into
 * a qline.io.IOException that carries the original's text. A Monitor guards the wrapped reference.
 * getIn checks for disposal before each read, and dispose clears the reference under the same
 * lock.
 */
package qline.io.java;

import java.io.IOException;

import qline.basics.Basic;
import qline.basics.Monitor;
import qline.io.InputStream;
import qline.io.StreamDisposedException;

public final class JavaInputStream extends InputStream {
    private java.io.InputStream in;
    /**
     * When false, dispose only detaches the wrapped stream and leaves it open for whoever else
     * holds it.
     */
    private boolean disposeAfter;
    private Monitor lock = new Monitor();
    private String info;

    public JavaInputStream( java.io.InputStream in, boolean disposeAfter, String info ) {
        this.in = in;
        this.disposeAfter = disposeAfter;
        this.info = info;
    }
    
    public JavaInputStream( java.io.InputStream in, boolean disposeAfter ) {
        // The description falls back to "Java " followed by the wrapped stream's own toString.
        this( in, disposeAfter, "Java " + in );
    }
    
    public JavaInputStream( java.io.InputStream in ) {
        this( in, true );
    }

    /**
     * Takes the reference under the lock so that a finished dispose is always seen; the read
     * itself then runs outside the lock.
     */
    private java.io.InputStream getIn() {
        synchronized( lock ) {
            if( in==null ) throw new StreamDisposedException( info );
            return in;
        }
    }

    @Override
    protected int _read(byte[] buf, int off, int len) {
        java.io.InputStream inP = getIn();
        try {
            int r = 0;
            // A zero-byte result is retried, so the caller gets either at least one byte or the
            // wrapped stream's -1 at end of input.
            for( ; r==0; ) r = inP.read( buf, off, len );
            return r;
        } catch( IOException e ) {
            throw new qline.io.IOException( e.toString() );
        }
    }

    @Override
    public void dispose() {
        synchronized( lock ) {
            // Calling dispose again is a no-op.
            if( in==null ) return;
            java.io.InputStream inP = in;
            in = null;
            if( !disposeAfter ) return;
            try {
                inP.close();
            } catch( IOException e ) {
                // Close failures are reported through Basic.error instead of being thrown to the
                // caller.
                Basic.error( e );
            }
        }
    }
    
    @Override
    public String toString() {
        return info;
    }

}
