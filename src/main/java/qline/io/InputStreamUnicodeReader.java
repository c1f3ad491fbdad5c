/*
 * Reads two bytes per character, low byte first, from the wrapped InputStream and returns their
 * 16-bit value; an end of stream before the first byte gives -1.
 */
package qline.io;

public final class InputStreamUnicodeReader extends Reader 
{
	private InputStream in;
	private int lineNumber=1;
	
	public InputStreamUnicodeReader(InputStream in) {
		this.in = in;
	}

	protected int _read() 
	{
		int a = in.read();
		if (a==-1) return -1;
		int b = in.readFully();
		int c = a | (b<<8);
		if (c=='\n') lineNumber++;
		return c;
	}

	public long getBytesRead()
	{
		return in.getBytesRead();
	}
	
	public void dispose() {
		in.dispose();
	}
	
	public String toString() {
		return "InputStreamUnicodeReader line "+lineNumber+" "+in;
	}

}
