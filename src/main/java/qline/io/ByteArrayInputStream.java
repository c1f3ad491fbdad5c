/*
 * Serves bytes from a slice of an array, from offset up to offset+len, advancing offset as it
 * reads and returning -1 once it reaches endOffset.
 */
package qline.io;

public class ByteArrayInputStream extends InputStream { 

	private byte[] buf;
	private int offset, endOffset;
	
	public ByteArrayInputStream(byte[] buf, int offset, int len){
		super();
		this.buf = buf;
		this.offset = offset;
		this.endOffset = offset + len;
	}

	public ByteArrayInputStream(byte[] buf){
		this(buf, 0, buf.length);
	}
	
	/**
	 * The parameter buf is the destination; the source is this.buf.
	 */
	protected int _read(byte [] buf, int off, int max) {
		if(offset>=endOffset) return -1;
		int s=0;
		while(offset<endOffset && s<max){
			buf[off]=this.buf[offset];
			s++;
			off++;
			offset++;
		}
		return s;
	}

	public int read() {
		if(offset>=endOffset) return -1;
		int r=buf[offset]&0xFF;
		offset++;
		return r;
	}

	public void dispose() {
		this.buf = null;
	}
}
