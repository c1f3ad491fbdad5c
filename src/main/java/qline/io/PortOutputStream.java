/*
 * Forwards bytes to a StreamOutputFile opened by name; dispose flushes first so that pending bytes
 * are written before the file is released.
 */
package qline.io;

public class PortOutputStream extends OutputStream {

	private StreamOutputFile sof;
	
	public PortOutputStream(String fileName) {
		this.sof = new StreamOutputFile(fileName);
	}

	public void write(byte[] buf, int off, int len) {
		sof.write(buf,off,len);
	}

	public void flush() {
		sof.flush();
	}

	public void dispose() {
		sof.flush();
		sof.dispose();
	}

}
