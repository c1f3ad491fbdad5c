/*
 * Exposes a qline InputStream as a java.io.InputStream. Each read overload forwards to the
 * matching qline call. Any qline.io.IOException becomes a checked java.io.IOException built from
 * its toString, and close disposes the wrapped stream.
 */
package qline.io.java;

import java.io.IOException;
import java.io.InputStream;

public class QlineJavaInputStream extends InputStream {
    private qline.io.InputStream in;

    public QlineJavaInputStream(qline.io.InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        try {
            return in.read();
        } catch ( qline.io.IOException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Return values, including any end-of-input marker, are passed through unchanged from the
     * qline stream.
     */
    @Override
    public int read(byte[] buf, int ofs, int max) throws IOException {
        try {
            return in.read(buf, ofs, max);
        } catch ( qline.io.IOException e) {
            throw new IOException(e.toString());
        }
    }

    @Override
    public int read(byte[] buf) throws IOException {
        try {
            return in.read(buf);
        } catch ( qline.io.IOException e) {
            throw new IOException(e.toString());
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Disposal comes first; the reference is cleared only if dispose returns without a
            // qline.io.IOException.
            in.dispose();
        } catch ( qline.io.IOException e) {
            throw new IOException(e.toString());
        }
        in = null;
    }

}
