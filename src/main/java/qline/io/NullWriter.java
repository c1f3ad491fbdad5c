/*
 * Discards every character; NULL_WRITER is a shared instance for use as a sink.
 */
package qline.io;

public class NullWriter extends Writer {

	public final static NullWriter NULL_WRITER = new NullWriter();
	
	public void write(char c) {
	}

	public void flush() {
	}

	public void dispose() {
	}
}
