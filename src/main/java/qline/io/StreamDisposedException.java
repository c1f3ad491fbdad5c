/*
 * A subclass of this package's IOException that can be built with or without a message.
 */
package qline.io;

public class StreamDisposedException extends IOException
{
	public StreamDisposedException()
	{
		
	}
	
	public StreamDisposedException(String s)
	{
		super(s);
	}
}
