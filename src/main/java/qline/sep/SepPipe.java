/*
 * Frames the binary protocol over a pair of streams. It sends and receives ints, longs, raw bytes
 * and length-prefixed strings. Callers write a command and its arguments, call flush to send the
 * group, call checkError to read the status, and then read any results. Identifiers use the same
 * encoding as strings.
 */
package qline.sep;

import qline.io.InputStream;
import qline.io.OutputStream;

public class SepPipe
{
    private InputStream in;

    private OutputStream out;

    
    public SepPipe(InputStream in, OutputStream out)
    {
        this.in = in;
        this.out = out;
    }



    private void readFully(byte[] buf)
    {
        in.readFully(buf);
    }

    public int readInt()
    {
        
        return in.readInt();
    }
    
    public long readLong()
    {
        return in.readLong();
    }

    public void readData(byte[] buf, int ofs, int count)
    {
        in.readFully(buf, ofs, count);
    }

    public void readData(byte[] buf)
    {
        readData(buf, 0, buf.length);
    }

    /**
     * Reads an int length and then exactly that many bytes, decoded with the platform default
     * charset, which must match the charset writeString used.
     */
    public String readString()
    {
        int len = readInt();
        byte[] buf = new byte[len];
        readFully(buf);
        return new String(buf);
    }

    public String readIdent()
    {
        return readString();
    }

    public void checkError()
    {
        // A status of 0 means success, and any other value becomes a SepError carrying that code.
        int err = readInt();

        if (err == 0)
            return;

        throw new SepError("Unknown Error: " + err);        
    }
    

    public void writeInt(int value)
    {
            
        out.writeInt(value);
    }

    public void writeData(byte[] buf, int ofs, int count)
    {
        out.write(buf, ofs, count);
    }
    
    public void writeData(byte[] buf)
    {
        writeData(buf, 0, buf.length);
    }    

    public void writeString(String str)
    {
        // The string is encoded with the platform default charset and sent with its byte length
        // first, so "abc" goes out as int 3 followed by 3 bytes.
        byte[] buf = str.getBytes();
        writeInt(buf.length);
        writeData(buf);
    }

    public void writeLong(long value)
    {
        out.writeLong(value);
    }

    public void writeIdent(String id)
    {
        writeString(id);
    }

    public void flush()
    {
        // command code that sends the queued command group
        writeInt(2);
        // Sending code 2 before flushing the stream marks the end of the command group, so each
        // flush is a complete protocol step.
        out.flush();
    }
    
    public void dispose()
    {
        in = null;
        // After dispose, any later read or write through this pipe throws NullPointerException.
        out = null;
    }

    
}
