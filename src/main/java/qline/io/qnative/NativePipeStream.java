/*
 * Runs a bounded byte pipe over a named native region made through JNI. A 12-byte header holds the
 * read counter, the write counter and the pipe size, and the data follows it. Each read or write
 * opens the region and loads both counters. It then moves data and advances one counter, and
 * closePipeFile stores all three header values back and closes. The buffer is not circular: writes
 * append until the write counter reaches the pipe size, and both counters return to zero only once
 * the reader has consumed that many bytes.
 */
package qline.io.qnative;

import qline.basics.Basic;
import qline.io.IOException;

public class NativePipeStream {
    static {
        System.loadLibrary("NativePipeStream");
    }

    private native int JNIPipeCreate(String pipeName, int PIPE_SIZE);
    private native int JNIPipeOpen(int handle);
    private native boolean JNIPipeClose(int handler);
    private native int JNIPipeRead(int handler, byte[] b, int offset, int size);
    private native int JNIPipeWrite(int handler, byte[] b, int offset, int size);
    private native void JNIPipeDestroy(int handle);

    public static final int PIPE_SIZE = 2048;
    private static final String PIPE_FILE_EXT = "pipe";
    private static final byte STATUS_CLOSED = 0;
    private static final byte STATUS_OPENED = 1;
    private static final int TIME_OUT = 6000;
    private static final int WAIT_TIME = 10;
    // header before the data: read counter, write counter, pipe size
    private static final int SYNC_DESC_OFF = 3 * 4;
    private static final int SYNC_READ_OFF = 0;
    private static final int SYNC_WRITE_OFF = 4;
    private static final int SYNC_PIPE_SIZE = 8;
    private int handle = -1;
    /**
     * Non-zero only after a successful JNIPipeOpen; it identifies the open region for the read and
     * write calls.
     */
    private int pipeFileHandler = 0;
    private String pipeName;
    private byte status = STATUS_CLOSED;
    /**
     * Local copies of the header counters, valid while status is STATUS_OPENED and written back on
     * close.
     */
    private int counterIn = 0;
    private int counterOut = 0;
    private int pipeSize;

    public NativePipeStream(String name) {
        this(name, PIPE_SIZE);
    }

    public NativePipeStream(String name, int size)  {
        pipeName = name + "." + PIPE_FILE_EXT;
        pipeSize = size;

        handle = JNIPipeCreate(pipeName, pipeSize + SYNC_DESC_OFF);
        // A zero handle from JNIPipeCreate means creation failed.
        if (handle == 0) throw new IOException("PipeInputStream Error: Time Out - Can't create pipe: " + pipeName);

    }

    public int openPipe() {
        // Returns the raw result of JNIPipeOpen without changing status or the counters.
        return JNIPipeOpen(handle);
    }

    private void tryOpenPipeFile()  {
        boolean openOk = false;

        // Does nothing if the region is already open. A failed open throws, so the loop body runs
        // at most once.
        if (status == STATUS_CLOSED) do {
            pipeFileHandler = JNIPipeOpen(handle);

            if (pipeFileHandler != 0) {
                counterIn = readInt(SYNC_READ_OFF);
                counterOut = readInt(SYNC_WRITE_OFF);
                openOk = true;
                status = STATUS_OPENED;
            } else {
                openOk = false;
                status = STATUS_CLOSED;

                throwException("PipeInputStream Error: Time Out - Can't open pipe: " + pipeName);
            }
        } while (!openOk);
    }

    private void testPipeSize() {
        int rob = readInt(SYNC_PIPE_SIZE);
        // Guards against two sides that were built with different sizes for the same name.
        if (rob != pipeSize) throwException("PipeInputStream Error: Nieuzgodniony rozmiar pipe'a: " + pipeName);
    }

    /**
     * Stores the value little-endian. For example, 528 becomes the bytes 0x10, 0x02, 0, 0.
     */
    private void writeInt(int off, int b) {
        byte[] buf = new byte[4];
        buf[0] = (byte) b;
        buf[1] = (byte) (b >> 8);
        buf[2] = (byte) (b >> 16);
        buf[3] = (byte) (b >> 24);
        // The native offset is a position in the region, while the bytes come from the start of
        // buf.
        JNIPipeWrite(pipeFileHandler, buf, off, 4);
    }

    private int readInt(int off) {
        byte[] buf = new byte[4];
        JNIPipeRead(pipeFileHandler, buf, off, 4);
        // The top byte is shifted without masking, so its sign becomes the sign of the result.
        return (((buf[0] & 0xff) | ((buf[1] & 0xff) << 8) | ((buf[2] & 0xff) << 16) | (buf[3] << 24)));
    }

    private void closePipeFile() {
        if (status == STATUS_OPENED) {
            writeInt(SYNC_READ_OFF, counterIn);
            writeInt(SYNC_WRITE_OFF, counterOut);
            writeInt(SYNC_PIPE_SIZE, pipeSize);

            // Status changes only when the native close reports success.
            if (JNIPipeClose(pipeFileHandler)) {
                status = STATUS_CLOSED;
            }
        }

    }

    private void reset() {
        if (status == STATUS_OPENED) {
            counterIn = 0;
            counterOut = 0;
        }
    }

    public void waitForData() {
        int timeOut;

        // Polls up to TIME_OUT times, sleeping WAIT_TIME between attempts. On success the loop
        // breaks with the region still open, so the following read reuses those counters.
        for (timeOut = TIME_OUT; timeOut > 0; timeOut--) {
            tryOpenPipeFile();

            if (counterOut > counterIn) {
                break;
            }
            closePipeFile();
            Basic.sleep(WAIT_TIME);
        }

        if (timeOut <= 0) {
            throwException("PipeInputStream Error: Time Out - waitForData: " + pipeName);
        }

    }

    public int read(byte[] buf, int off, int max) {
        // The native read takes a region position, not a buffer offset, so data always lands at
        // buf[0]. A non-zero offset is therefore refused.
        if (off > 0) throwException("Offset " + off + " w pipe'a o nazwie '" + pipeName + "' nie jest obsługiwany i nie ma sensu");
        return _read(buf, max);
    }

    private int _read(byte[] buf, int max) {
        tryOpenPipeFile();

        testPipeSize();

        // Example: with read counter 100, write counter 160 and max 50, 50 bytes are copied from
        // position 112, and the read counter becomes 150.
        int readPos = SYNC_DESC_OFF + counterIn;
        int toRead = counterOut - counterIn;

        int ret = 0;

        if (toRead > 0) {
            ret = JNIPipeRead(pipeFileHandler, buf, readPos, max < toRead ? max : toRead);
            counterIn += ret;
        }

        // Once the reader has consumed a full pipe's worth of data, both counters go back to zero,
        // and the writer can start again at the beginning.
        if (counterIn >= pipeSize) reset();

        closePipeFile();
        return ret;
    }

    public int getFreeWithWaitForClear() {
        int timeOut;

        for (timeOut = TIME_OUT; timeOut > 0; timeOut--) {

            tryOpenPipeFile();

            // Example: with size 2048 and write counter 2000, 48 bytes are free. The region is
            // left open for the write that follows.
            if (counterOut < pipeSize) {
                return pipeSize - counterOut;
            }
            if (counterOut == 0) {
                return pipeSize;
            }
            closePipeFile();
            Basic.sleep(WAIT_TIME);
        }

        if (timeOut <= 0) {
            throwException("PipeInputStream Error: Time Out - waitForClear: " + pipeName);
        }

        return 0;
    }

    public void write(byte [] buf, int off, int len) {
        if (off != 0) throwException("offset przy zapisie do pipe'a o nazwie '" + pipeName + "' nie ma sensu");
        _write(buf, len);
    }

    private void _write(byte[] buf, int len) {
        tryOpenPipeFile();

        // The writer may not append once the data area is full; it must wait for the reader's
        // reset.
        if (counterOut >= pipeSize) throw new IOException("PipeOutputStream Error: Cant write - buffer is too small: " + pipeName);

        int writePos = SYNC_DESC_OFF + counterOut;
        int ret = JNIPipeWrite(pipeFileHandler, buf, writePos, len);
        // Advances by the count the native write reports, which may differ from len.
        counterOut += ret;

        closePipeFile();
    }
    
    public void dispose() {
        JNIPipeDestroy(handle);
    }

    public void clear() {
        // Zeroes both counters in the shared header, discarding any unread data.
        tryOpenPipeFile();
        reset();
        closePipeFile();
    }

    private void throwException(String s) {
        // Saves the counters and destroys the native pipe before throwing, so any such failure
        // ends this pipe's use.
        closePipeFile();
        dispose();
        throw new IOException(s);
    }

}
