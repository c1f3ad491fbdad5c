/*
 * Collects written bytes in a growable array; createInputStream returns a MemoryInputStream over a
 * copy of the bytes written so far.
 */
package qline.io;

public class MemoryOutputStream extends OutputStream {

	private static final int START_BUF_SIZE = 512;
	private byte[] membuf = new byte[START_BUF_SIZE];
	private int memlen = 0;

	private void checkSize(int len)
	{
		if (membuf.length - memlen >= len) return;
		// Grows to twice the capacity or to exactly the size needed, whichever is larger: capacity
		// 512 holding 500 bytes plus a write of 1000 gives 1500.
		byte[] newarr = new byte[Math.max(membuf.length * 2, memlen + len)];
		System.arraycopy(membuf,0,newarr,0,memlen);
		membuf = newarr;
	}

	public void write(byte[] buf, int off, int len) {
		checkSize(len);
		System.arraycopy(buf,off,membuf,memlen,len);
		memlen+=len;
	}

	public void flush() {
	}

	public void dispose() {
	}
	
	public InputStream createInputStream()
	{
		return new MemoryInputStream(membuf,0,memlen);
	}
	
	public int getBytesWritten()
	{
		return memlen;
	}

}
