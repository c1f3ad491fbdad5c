/*
 * Exposes a qline OutputStream as a java.io.OutputStream. Every write overload and flush forwards
 * to the qline stream, converting qline.io.IOException into a checked java.io.IOException with the
 * same text. Closing flushes pending data and then disposes the wrapped stream.
 */
package qline.io.java;

import java.io.IOException;
import java.io.OutputStream;

public class QlineJavaOutputStream extends OutputStream {
    private qline.io.OutputStream out;

    public QlineJavaOutputStream(qline.io.OutputStream out) {
        this.out = out;
    }

    /**
     * Forwards the int unchanged; how many of its bits are written is up to the qline stream.
     */
    @Override
    public void write(int b) throws IOException {
        try {
            out.write(b);
        } catch (qline.io.IOException e) {
            throw new IOException( e.toString() );
        }
    }

    @Override
    public void write(byte[] buf) throws IOException {
        try {
            out.write(buf);
        } catch (qline.io.IOException e) {
            throw new IOException( e.toString() );
        }
    }

    @Override
    public void write(byte[] buf, int ofs, int len) throws IOException {
        try {
            out.write(buf, ofs, len);
        } catch (qline.io.IOException e) {
            throw new IOException( e.toString() );
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            out.flush();
        } catch (qline.io.IOException e) {
            throw new IOException( e.toString() );
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Flushing before disposal pushes out any buffered bytes.
            out.flush();
        } catch (qline.io.IOException e) {
            throw new IOException( e.toString() );
        } finally {
            // In the finally block, so the qline stream is disposed even when the flush throws.
            out.dispose();
        }
    }

}
