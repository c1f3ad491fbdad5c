/*
 * Wraps an OutputStream so that write and flush never throw IOException. The first exception is
 * stored, and later writes and flushes are skipped until clearError; dispose is not guarded.
 */
package qline.io;

public class SafeOutputStream extends OutputStream {

	private OutputStream out;
	private IOException err;
	
	public SafeOutputStream(OutputStream out)
	{
		this.out = out;
	}
	
	public void write(byte[] buf, int off, int max) {
		if (err!=null) return;
		try
		{
			out.write(buf,off,max);
		}
		catch (IOException e)
		{
			err=e;
		}
	}

	public void flush() {
		if (err!=null) return;
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			err=e;
		}
	}

	public void dispose() {
		out.dispose();
	}

	public IOException getError()
	{
		return err;
	}

	public void clearError()
	{
		err = null;
	}

	public boolean isError() 
	{
		if (err!=null) return true;
		return false;
	}

	
}
