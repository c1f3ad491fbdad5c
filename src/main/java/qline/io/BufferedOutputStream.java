/*
 * Collects writes in buf and passes them to out in blocks, sending large writes straight through;
 * dispose drops buffered bytes unwritten, unlike flush and close.
 */
package qline.io;

public final class BufferedOutputStream extends OutputStream {
	public static final int DEFAULT_BUF_SIZE= 4096;
	
	private OutputStream out;

	private byte[] buf;
	private int bufTop;

	public BufferedOutputStream(OutputStream out, int bufSize){
		super();
		this.out= out;
		if (bufSize < 1) bufSize = 1;
		this.buf= new byte[bufSize];
	}

	public BufferedOutputStream(OutputStream out){
		this(out, DEFAULT_BUF_SIZE);
	}


	private void flushBuf() {
		if (bufTop == 0) return;
		out.write(buf,0,bufTop);
		bufTop = 0;
	}

	
	public void write(byte []arr,int off,int len){
		if (len<0){
			throw new IllegalArgumentException("Długość nie może być mniejsza od zera!");
		}
		int written = 0;
		if (bufTop != 0) {
			written = Math.min(buf.length - bufTop, len);
			System.arraycopy(arr, off, buf, bufTop, written);
			bufTop += written;
		}
		if (bufTop == buf.length) {
			flushBuf();
		}
		if (written == len) return;
		// Here the buffer is empty, so a short tail is kept and a long one bypasses buf; e.g.
		// buffer 4096, bufTop 4000, len 5000: 96 bytes fill and flush it, and the other 4904 go
		// straight to out.
		if (len - written < buf.length) {
			bufTop = len-written;
			System.arraycopy(arr,off+written,buf,0,bufTop);
		} else {
			out.write(arr,off+written, len-written);
		}
	}

	/**
	 * When arr holds fewer than len bytes from off, zeros pad the output to len; e.g. length 5,
	 * off 1, len 8 writes 4 bytes and 4 zeros.
	 */
	public void writeZeroEnded(byte[] arr,int off,int len){
		int arlen = arr.length;
		if (arlen-off < len) {
			write(arr,off,arlen-off);
			for(int i=arlen-off; i<len; i++){
				write(0);
			}
		} else {
			write(arr,off,len);
		}
	}

	public void writeNTString(String s){
		write(s.getBytes());
		write(0);
	}

	public void write(int b) {
		buf[bufTop++] = (byte)b;
		if (bufTop == buf.length) flushBuf();
	}

	public void flush(){
		flushBuf();
		out.flush();
	}

	
	public void dispose() {
		buf= null;
		out.dispose();
	}

	public void close() {
		flushBuf();
		buf= null;
		out.close();
	}
}
