/*
 * Writes one byte per char as mapped by a CharToByteConverter, which is
 * CharToByteConverter.DEFAULT unless one is passed in; the newline count only feeds toString.
 */
package qline.io;

public class OutputStreamWriter extends Writer {

	private OutputStream out;
	private CharToByteConverter ctb;
	private int lineNumber=1;	
	
	public OutputStreamWriter(OutputStream out) {
		this(out, CharToByteConverter.DEFAULT);
	}

	public OutputStreamWriter(OutputStream out,CharToByteConverter ctb) {
		this.out = out;
		this.ctb = ctb;
	}

	public void write(char c) {
		out.write(ctb.getByte(c));
		if (c == '\n') lineNumber++;
	}

	public void flush() {
		out.flush();
	}

	public void dispose() {
		out.dispose();
	}

	public String toString() {
		return "OutputStreamWriter line "+lineNumber+" "+out;
	}

}
