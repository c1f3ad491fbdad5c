/*
 * Reads from a named NativePipeStream and blocks until each request is filled completely.
 */
package qline.io;

import qline.io.qnative.NativePipeStream;

public class PipeInputStream extends InputStream {

	private NativePipeStream pipe;
	
	public PipeInputStream(String pipeName,int maxSize)
	{
		this.pipe = new NativePipeStream(pipeName,maxSize);
	}

	public PipeInputStream(String pipeName)
	{
		this.pipe = new NativePipeStream(pipeName);
	}

	protected int _read(byte[] buf, int off, int max) {
		if (off!=0) throw new IOException("Offset <> 0 na PipeInputStream nie specjalnie ma sens. W razie czego można jednak tak zrobić przechwytując ten wyjątek");
		int offrob=off;
		int bufpos=0;
		byte[] bufrob = new byte[max];
		// Loops, waiting for data on each turn, until max bytes are gathered, so a call returns
		// max rather than whatever happens to be available. The data lands in buf from index 0,
		// which is why off must be 0.
		while (bufpos<max)
		{
			pipe.waitForData();
			int readed = pipe.read(bufrob,offrob,max-bufpos);
			offrob=0;
			System.arraycopy(bufrob,0,buf,bufpos,readed);
			bufpos+=readed;
		}
		return bufpos;
	}

	public void dispose() {
		pipe.dispose();
	}
	
	public void clear() {
		pipe.clear();
	}	

}
