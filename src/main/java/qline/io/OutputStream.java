/*
 * Base class for byte sinks. Subclasses supply the bulk write, flush and dispose, and every typed
 * writer here funnels into write(int), which sends the low 8 bits as a one-byte array. The plain
 * methods are little-endian and the BE variants big-endian; close flushes before it disposes.
 */
package qline.io;

public abstract class OutputStream {

	static final byte NULL_UTF = (byte)7;
	static final byte STRING_UTF = (byte)11;	
		
	abstract public void write(byte[] buf,int off,int len);
	abstract public void flush();
	abstract public void dispose();

	public void write(int a) {
		byte[] buf = new byte[1];
		buf[0] = (byte)a;
		write(buf,0,1);
	}

	public void close() {
		flush();
		dispose();
	}

	public final void write(byte[] buf) {
		write(buf,0,buf.length);
	}

	public final void writeByte(int a) {
		write(a);
	}

	public final void writeChar(char a) {		
		writeShort((int)a);
	}

	public final void writeCharBE(char a) {
		writeShortBE((int)a);
	}

	public final void writeShort(int a) {
		write(a);
		write(a >> 8);
	}

	public final void writeShortBE(int a) {
		write(a >> 8);
		write(a);
	}

	/**
	 * For example, 0x12345678 is written as 78 56 34 12.
	 */
	public final void writeInt(int a) {
		write(a);
		write(a >> 8);
		write(a >> 16);
		write(a >> 24);
	}

	public final void writeIntBE(int a) {
		write(a >> 24);
		write(a >> 16);
		write(a >> 8);
		write(a);
	}

	public final void writeLong(long a) {
		writeInt((int)(a)); 
		writeInt((int)(a >>> 32));
	}

	public final void writeLongBE(long a) {
		writeIntBE((int)(a >>> 32));
		writeIntBE((int)(a)); 
	}

	/**
	 * Writes a 4-byte length, then each char as two bytes, low byte first.
	 */
	public final void writeString(String a) {
		int len = a.length();
		writeInt(len);
		for(int i=0;i<len;i++) writeChar(a.charAt(i));		
	}

	public final void writeStringUTF(String a) {
		UTFString.writeUTF(this,a);
	}

	public final void writeNTStringUTF(String a) {
		UTFString.writeNT_UTF(this,a);
	}

	/**
	 * A marker byte, NULL_UTF or STRING_UTF, tells the reader whether a string follows.
	 */
	public final void writeStringOrNullUTF(String st)
	{
		if (st==null) 
		{
			write(NULL_UTF);
		}
		else
		{
			write(STRING_UTF);
			writeStringUTF(st);
		}
	}

}
