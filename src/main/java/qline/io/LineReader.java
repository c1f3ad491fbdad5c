/*
 * Counts the '\n' characters that pass through a wrapped Reader, starting from 0, and hands every
 * other call to that reader.
 */
package qline.io;

public class LineReader extends Reader {

	private Reader re;
	private long lineno;
	
	public LineReader(Reader re)
	{
		this.re = re;
	}	
	
	public long getBytesRead()
	{
		return re.getBytesRead();
	}
	
	public void dispose()
	{
		re.dispose();
	}
	
	protected int _read()
	{
		int c = re._read();
		if (c=='\n') { lineno++; }
		return c;
	}
	
	public long getLineNo()
	{
		return lineno;
	}

	public String toString() 
	{
		return re.toString();
	}
}
