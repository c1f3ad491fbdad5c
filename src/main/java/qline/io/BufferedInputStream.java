/*
 * Adds a read-ahead buffer over another InputStream: single-byte and block reads are served from
 * buf, which is refilled with one bulk read when bufPos reaches bufTop.
 */
package qline.io;

public final class BufferedInputStream extends InputStream { 
	public static final int DEFAULT_BUF_SIZE= 4096;
	
	private InputStream in;

	private byte[] buf;
	private int bufTop, bufPos;

	public BufferedInputStream(InputStream in, int bufSize){
		super();
		this.in= in;
		if (bufSize < 1) bufSize = 1;
		this.buf= new byte[bufSize];
	}

	public BufferedInputStream(InputStream in){
		this(in, DEFAULT_BUF_SIZE);
	}
	
	
	protected int _read(byte []arr,int off,int max){
		if (max<=0)
			throw new IllegalArgumentException("Długość nie może być mniejsza od zera!");
		if (bufPos == bufTop) {
			// With the buffer empty, a request at least buf.length long (e.g. 8192 with a 4096
			// buffer) bypasses buf and reads straight into arr.
			if (max >= buf.length)
				return in.read(arr,off,max);
			bufTop= in.read(buf,0,buf.length);
			bufPos= 0;
		}
		// A -1 from in stays in bufTop, so later calls return -1 without reading in again.
		if (bufTop == -1) return -1;
		int c = Math.min(bufTop - bufPos,max);
		System.arraycopy(buf,bufPos,arr,off,c);
		bufPos += c;
		return c;
	}

	public int read(){
		if (bufPos == bufTop) {
			bufTop= in.read(buf,0,buf.length);
			bufPos= 0;
		}
		if (bufTop == -1) return -1;
		bytesRead++;
		return buf[bufPos++] & 0xFF;
	}

	public void dispose(){
		buf= null;
		in.dispose();
	}
	
	public String toString() {
		return new StringBuilder("Buf ").append(in).toString();
	}
}
