/*
 * Wraps a java.net.Socket behind this package's InputStream and OutputStream types. The checked
 * java.io.IOException from connecting or from getting the streams becomes this package's
 * IOException. Both constructors end by building the two stream wrappers, so once construction
 * succeeds the getters return non-null streams. dispose disposes both streams and then closes the
 * socket under the lock, and it clears the socket field that the timeout and remote-address
 * methods read.
 */
package qline.io;

import java.net.SocketException;

import qline.basics.Basic;
import qline.basics.Monitor;
import qline.io.java.JavaInputStream;
import qline.io.java.JavaOutputStream;

public class Socket
{
	private java.net.Socket javaSocket;
	
	private InputStream inputStream;
	private OutputStream outputStream;
	
	private Monitor lock = new Monitor();
	
	public Socket(String host, int port)
	{
		openJavaSocket(host, port);
		openStreams();
	}
	
	/*package*/ Socket(java.net.Socket s)
	{
		javaSocket = s;
		openStreams();
	}
	
	
	private void openJavaSocket(String host, int port)
	{
		try {
			javaSocket = new java.net.Socket(host, port);
		} catch (java.io.IOException e) {
			throw new IOException(e.toString());
		}
	}
	
	private void openStreams()
	{
		try {
			inputStream = new JavaInputStream(javaSocket.getInputStream(), false);
			outputStream = new JavaOutputStream(javaSocket.getOutputStream(), false);
		}
		catch (java.io.IOException e) {
			throw new IOException(e.toString());
		}
	}
	
	public InputStream getInputStream()
	{
		return inputStream;
	}
	
	public OutputStream getOutputStream()
	{
		return outputStream;
	}
	
	public void dispose()
	{
		synchronized (lock) {
			// Returning on a null field makes repeated dispose calls do nothing. The field is
			// cleared before close, so a later caller under the lock finds it gone even if close
			// fails.
			if (javaSocket == null) return;
			
			inputStream.dispose();
			outputStream.dispose();
			 
			java.net.Socket sockP = javaSocket;
			javaSocket = null;
			
			try {
				sockP.close();
			} catch (java.io.IOException e) {
				// A close failure is reported through Basic.error, not thrown, so dispose still
				// returns normally.
				Basic.error(e);
			}
		}
	}
	
	public void setSoTimeout(int millis)
	{
		try {
			javaSocket.setSoTimeout(millis);
		} catch (SocketException e) {
			Basic.error(e);
		}
	}
	
	public int getSoTimeout()
	{
		try {
			return javaSocket.getSoTimeout();
		} catch (SocketException e) {
			Basic.error(e);
			// If the timeout can't be read, the error is reported and 0 is returned.
			return 0;
		}
	}
	
	public String getRemoteIPAdress()
	{
		return javaSocket.getInetAddress().getHostAddress();
	}
	
	public String getRemoteHostName()
	{
		return javaSocket.getInetAddress().getHostName();
	}
	
	public String getRemoteAdressDesc()
	{
		// The result reads "IP:" followed by the host address, then " HOST:" followed by the host
		// name.
		return "IP:"+getRemoteIPAdress()+" HOST:"+getRemoteHostName();
	}
}
