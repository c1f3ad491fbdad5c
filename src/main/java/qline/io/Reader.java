/*
 * Subclasses supply _read. read() wraps it to count every character other than EOF, and the
 * readLine methods build lines on top of read().
 */
package qline.io;

public abstract class Reader 
{

	private long charsRead=0;

	abstract protected int _read();
	
	abstract public void dispose();
	
	public abstract long getBytesRead();

	public long getCharsRead()
	{
		return charsRead; 
	}

	public int read() {
		int v =_read();
		if (v!=EOF) charsRead++;
		return v;
	}

	/**
	 * Returns null only at EOF with nothing gathered; a last line that lacks eolChar is still
	 * returned.
	 */
	public String readLine(char eolChar)
	{
		StringBuffer sb = new StringBuffer();
		while (true)
		{
			int b = read();
			if (b==EOF) 
			{
				if (sb.length()==0) return null;
				else return sb.toString();
			}
			if (b==eolChar) return sb.toString();			
			sb.append((char)b);
		}
	}
	
	/**
	 * Strips one trailing CR, so "ab\r\n" yields "ab".
	 */
	public String readLine()
	{      
		String s = readLine('\n');
		if ((s==null) || (s.length()==0)) return s;
		if (s.charAt(s.length()-1)!='\r') return s;
		return s.substring(0,s.length()-1);
	}
	
	public final static int EOF = -1;


}
