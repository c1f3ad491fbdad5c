/*
 * Writes each char as two bytes, low byte first, which is the layout InputStreamUnicodeReader
 * reads back; the newline count only feeds toString.
 */
package qline.io;

public class OutputStreamUnicodeWriter extends Writer {

	private OutputStream out;
	private int lineNumber=1;
	
	public OutputStreamUnicodeWriter(OutputStream out) {
		this.out = out;
	}
	
	public void write(char c) 
	{
		out.writeChar(c);
		if (c == '\n') lineNumber++;
	}

	public void flush() {
		out.flush();
	}

	public void dispose() {
		out.dispose();
	}

	public String toString() {
		return "OutputStreamUnicodeWriter line "+lineNumber+" "+out;
	}

}
