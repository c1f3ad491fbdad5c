/*
 * Listens on a port through java.net.ServerSocket, which the constructor opens, and turns java.io
 * exceptions into this package's IOException. dispose closes the socket, which makes an accept
 * blocked in another thread fail; accept then returns null instead of throwing, because isDisposed
 * is set under lock before the close.
 */
package qline.io;

import java.net.SocketException;

import qline.basics.Monitor;

public class ServerSocket {
	private java.net.ServerSocket javaServerSocket;
	private int port;
	private boolean isDisposed=false;

	private Monitor lock = new Monitor();
	
	public ServerSocket(int port)
	{
		this.port = port;
		openJavaServerSocket();		
	}

	private void openJavaServerSocket()
	{
		try
		{
			javaServerSocket = new java.net.ServerSocket(port);
		}
		catch (java.io.IOException e)
		{
			throw new IOException(e.toString());
		}
	}
		
	public Socket accept()
	{
		try
		{			
			return new Socket(javaServerSocket.accept());
		}
		catch (SocketException e)
		{			
			synchronized (lock)
			{
				if (isDisposed) return null;
			}
			throw new IOException(e.toString());
		}		
		catch (java.io.IOException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	public void dispose()
	{
		synchronized (lock)
		{
			// A second dispose returns here and does not close the socket again.
			if (isDisposed) return;
			isDisposed=true;
		}
		try
		{
			javaServerSocket.close();
		}
		catch (java.io.IOException e)
		{
			throw new IOException(e.toString());
		}
	}
}
