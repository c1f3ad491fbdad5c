/*
 * Sends and receives text messages over UDP, encoding each char as two bytes, low byte first, with
 * no charset. The public constructor resolves the target host and then binds a local
 * DatagramSocket to the same port number, so send goes to host:port from that local port. receive
 * blocks until a datagram arrives and decodes at most BUFF_SIZE bytes. dispose closes the socket
 * once, under the lock.
 */
package qline.io;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import qline.basics.Monitor;

public class UDPSocket
{
	private DatagramSocket javaSocket;

	private Monitor lock = new Monitor();
	private InetAddress host;
	private int port;
	/**
	 * The size in bytes of the receive buffer and of the requested socket buffers; DatagramPacket
	 * truncates a longer incoming datagram to this size.
	 */
	private static final int BUFF_SIZE = 500;

	public UDPSocket(String host, int port)
	{
		this.port = port;
		try{
			this.host = InetAddress.getByName(host);
		} catch(java.io.IOException e){
			throw new IOException(e.toString());
		}
		openJavaSocket(port);
	}

	/*package*/ UDPSocket(DatagramSocket s)
	{
		javaSocket = s;
	}

	private void openJavaSocket(int port)
	{
		try{
			javaSocket = new DatagramSocket(port);
			// These sizes are requests; the operating system may choose other buffer sizes.
			javaSocket.setReceiveBufferSize(BUFF_SIZE);
			javaSocket.setSendBufferSize(BUFF_SIZE);

		} catch (java.io.IOException e){
			throw new IOException(e.toString());
		}
	}

	public void dispose(){
		synchronized (lock){
			if (javaSocket == null) return;
			DatagramSocket sockP = javaSocket;
			javaSocket = null;
			sockP.close();
		}
	}

	public void send(String msg){
		// Two bytes per char: "H" (0x48) is sent as 0x48 0x00.
		byte[] buff = new byte[msg.length()*2];
		
		for(int i = 0; i < msg.length(); i++){
			int ch = (int)msg.charAt(i);
			buff[i*2] = (byte)ch;
			buff[i*2+1] = (byte)(ch >> 8);
		}
		
		try{
			DatagramPacket packet = new DatagramPacket(buff, buff.length, host, port);
			javaSocket.send(packet);
		} catch(java.io.IOException e){
			throw new IOException(e.toString());
		}
	}

	public static String getLocalHostAdress()
	{
		try {
			return java.net.InetAddress.getLocalHost().getHostAddress();
		} catch (java.io.IOException e) {
			throw new IOException(e.toString());
		}
	}
	
	public static byte[] getLocalAdress()
	{
		try {
			return java.net.InetAddress.getLocalHost().getAddress();
		} catch (java.io.IOException e) {
			throw new IOException(e.toString());
		}
	}

	public String receive(){
		byte[] buff = new byte[BUFF_SIZE];
		DatagramPacket packet = new DatagramPacket(buff, BUFF_SIZE);
		
		try{
			javaSocket.receive(packet);
		} catch (java.io.IOException e){
			throw new IOException(e.toString());
		}
		
		buff = packet.getData();
		int l = packet.getLength();
		
		// An odd length drops the last byte, so a 5-byte datagram gives 2 chars.
		char[] ch = new char[l/2];
		
		for(int i = 0; i + 1 < l; i = i+2){
			int ch1 = buff[i] & 0xff;
			int ch2 = (buff[i+1] & 0xff) << 8;
			ch[i/2] = (char)(ch1 | ch2);	
		}
		
		return new String(ch);
	}

	private InetAddress remoteAddress()
	{
		// getInetAddress returns null for an unconnected DatagramSocket, and then the host
		// resolved in the constructor is used.
		InetAddress a = javaSocket.getInetAddress();
		return a != null ? a : host;
	}

	public String getRemoteIPAdress()
	{
		return remoteAddress().getHostAddress();
	}
	
	public String getRemoteHostName()
	{
		return remoteAddress().getHostName();
	}
	
	public String getRemoteAdressDesc()
	{
		return "IP:"+getRemoteIPAdress()+" HOST:"+getRemoteHostName();
	}
}
