/*
 * Serves bytes from a private copy of a slice of an array. Each _read hands out at most max of the
 * remaining bytes, then -1 once they are used up; for example, 10 bytes read with max 4 give 4, 4,
 * 2, -1.
 */
package qline.io;

public class MemoryInputStream extends InputStream {

	private int mempos = 0;
	private byte[] membuf;
	
	public MemoryInputStream(byte[] buf, int pos, int len) 
	{
		membuf = new byte[len];
		System.arraycopy(buf,pos,membuf,0,len);		
	}
	
	protected int _read(byte[] buf, int off, int max) {
		if (membuf.length - mempos == 0) return -1;
		int rbytes = Math.min(max,membuf.length - mempos);
		System.arraycopy(membuf,mempos,buf,off,rbytes);
		mempos+=rbytes;
		return rbytes;
	}

	public void dispose() {
	}

}
