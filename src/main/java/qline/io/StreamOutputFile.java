/*
 * Writes bytes to a file opened through java.io.FileOutputStream. Writes and disposal synchronize
 * on a Monitor that getLock exposes, so callers can hold it across several writes. A failure to
 * open becomes this package's IOException, a write failure is printed and rethrown as Error, and a
 * close failure goes to Basic.error. flush does nothing, so each write goes straight to the file
 * stream.
 */
package qline.io;

import qline.basics.Basic;
import qline.basics.Monitor;

public class StreamOutputFile
{
	private java.io.FileOutputStream javaFile;
	
	private boolean closed = false;
	
	private String info;
	
	private Thread tr = null;
	
	private Monitor lock = new Monitor();
	
	public StreamOutputFile(String fileName)
	{
		this(new File(fileName));
	}
	
	public StreamOutputFile(File f)
	{
		info = f.toString();
		java.io.File jf = f.getJavaFile();
		try {
			javaFile = new java.io.FileOutputStream(jf);
		}
		catch (java.io.IOException e) {
			throw new IOException(e);
		}
	}
	
	public Monitor getLock()
	{
		return lock;
	}
	
	public void write(byte[] buf, int ofs, int len)
	{
		synchronized (getLock()) {
			try {
				javaFile.write(buf, ofs, len);
			}
			catch (java.io.IOException e) {
				e.printStackTrace();
				throw new Error(e.toString());
			}
		}
	}
	
	public void write(byte[] buf)
	{
		write(buf, 0, buf.length);
	}
	
	public void flush()
	{
	}
	
	public void dispose()
	{
		synchronized (getLock()) {
			// The closed flag makes dispose run only once; later calls return without closing
			// again.
			if (closed) return;
			closed = true;
			try {
				javaFile.close();
			} catch (java.io.IOException e) {
				Basic.error(e);
			}
		}
	}
	
	public String toString()
	{
		return "StreamOutputFile "+info;
	}
}
