/*
 * Writes to a named NativePipeStream in pieces that fit its free space, waiting until room is
 * available; flush does nothing because this class holds no bytes.
 */
package qline.io;

import qline.io.qnative.NativePipeStream;

public class PipeOutputStream extends OutputStream {

	private static final byte STATUS_CLOSED = (byte)0;
	private static final byte STATUS_OPENED = (byte)1;
	
	private int counter = 0;
	private NativePipeStream pipe;

	public PipeOutputStream(String pipeName,int maxSize)
	{
		this.pipe = new NativePipeStream(pipeName,maxSize);
	}

	public PipeOutputStream(String pipeName)
	{
		this.pipe = new NativePipeStream(pipeName);
	}

	public void write(byte[] buf, int off, int len) {
		if (off!=0) throw new IOException("Offset <> 0 na PipeOutputStream nie specjalnie ma sens. W razie czego można jednak tak zrobić przechwytując ten wyjątek ");
		int bufpos = 0;
		int lenOut = len;
		int offrob = off;
		// Each turn copies the next lenrob bytes into a fresh array and writes it. For example,
		// 1000 bytes with 400 free each time go out as 400, 400, 200.
		while (lenOut>0)
		{
			int free = pipe.getFreeWithWaitForClear();
			int lenrob = lenOut<free?lenOut:free;
			byte bufrob[] = new byte[lenrob];
			System.arraycopy(buf,bufpos,bufrob,0,lenrob);
			bufpos+=lenrob;
			pipe.write(bufrob,offrob,lenrob);
			offrob=0;
			lenOut-=lenrob;
		}	
	}

	public void flush() {
	}

	public void dispose() {
		pipe.dispose();
	}
	
	public void clear() {
		pipe.clear();
	}
	
}
