/*
 * Buffers a byte stream and adds line reading for DOS text. Byte reads and readLine share one
 * buffer and position, so a caller can read a line's first character and then get the rest of that
 * line.
 */
package qline.dos;

import qline.io.BufferedInputStream;
import qline.io.InputStream;

public class DosTextInputStream extends InputStream
    {
    public final static char DOS_EOL = '\n';
    public final static char DOS_CR = '\r';
    private InputStream in;
	public DosTextInputStream(InputStream in)
		{
		this.in = new BufferedInputStream(in);
		}
    protected int _read(byte b[], int off, int max)
        {
        return in.read(b, off, max);
        }
    /**
     * Each byte becomes one character. CR is dropped and LF ends the line. At end of file the text
     * collected so far is returned, possibly empty, so callers detect the end with read() first.
     */
    public String readLine()
        {
        int ch;
        String line = new String("");
        while(true)
            {
            ch = in.read();
            if(ch == -1) break;
            if((char) ch != DOS_EOL && (char) ch != DOS_CR) line += (char)ch;
            if((char) ch == DOS_EOL) break;
            }
        return line;
        }
    public void dispose()
        {
        in.dispose();
        }
    }
