/*
 * An abstract character sink: subclasses supply write, flush and dispose. The final helpers send
 * strings and CRLF line ends through write, and close flushes before it disposes.
 */
package qline.io;

public abstract class Writer
{
	public abstract void write(char c);
	public abstract void flush();
	public abstract void dispose();
	
	public static final String LINE_TERM = "\r\n";
	
	public final void close()
	{
		flush();
		dispose();
	}
	
	public final void writeString(String s)
	{
		for (int i=0; i<s.length(); ++i) {
			write(s.charAt(i));
		}	
	}
	
	public final void writeln(String s)
	{
		writeString(s);
		writeln();
	}
	
	public final void writeln()
	{
		writeString(LINE_TERM);
	}
}
