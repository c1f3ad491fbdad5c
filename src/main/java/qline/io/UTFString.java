/*
 * Encodes and decodes strings with one to three bytes per char. writeUTF and readUTF use a
 * two-byte big-endian byte-count prefix, and writeNT_UTF ends the string with a zero byte.
 * Malformed input and encodings longer than 65535 bytes throw this package's IOException through
 * err.
 */
package qline.io;

public class UTFString
{
	private static void err()
	{
		throw new IOException("UTFDataFormatException");
	}
	
	private static int readNextByte(InputStream in)
	{
		int b = in.readUnsignedByte();
		// Continuation bytes must have the form 10xxxxxx; only their low six bits are returned.
		if ( (b & 0xc0) != 0x80) err();
		return (b&0x3f);
	}
	
	public static String readUTF(InputStream in)
	{
		return readAL_UTF(in, in.readUnsignedShortBE());
	}
	
	public static void writeUTF(OutputStream out, String str)
	{
		int strlen = str.length();
		int utflen = 0;
		
		// obliczenie size UTF:
		
		for (int i=0; i<strlen; ++i) {
			int c = str.charAt(i);

			// Char 0 falls outside the first range, so it takes the two-byte branch and is written
			// as 0xC0 0x80, keeping zero bytes out of the encoded data.
			if 		(1 <= c && c <= 127) 	utflen += 1;
			else if	(c <= 2047)				utflen += 2;
			else							utflen += 3;
		}
		
		// max 2 bytes
		if (utflen > 65535) err();
		
		// The prefix is written only after the total is checked, so an oversize string throws
		// before any byte is written.
		out.writeShortBE(utflen);
		
		// pisanie:
		for (int i = 0; i < strlen; ++i) {
			int c = str.charAt(i);
			
			if (1 <= c && c <= 127) {
				out.write(c);
			}
			else if (c <= 2047) {
				out.write(0xc0 | ((c >> 6) & 0x1f));
            	out.write(0x80 | ((c >> 0) & 0x3f));
			}
			else {
				// Example: '€' (0x20AC) is written as 0xE2 0x82 0xAC.
				out.write(0xe0 | ((c >> 12) & 0xf));
            	out.write(0x80 | ((c >> 6) & 0x3f));
            	out.write(0x80 | ((c >> 0) & 0x3f));
			}
		}
	}
	
	public static String readAL_UTF(InputStream in, int count)
	{	
		if (count == 0) return "";
		
		// count is a byte count, and each char takes at least one byte, so count chars is always
		// enough room.
		char[] str = new char[count];
		int strlen = 0;
		
		while (count > 0) {
			int b = in.readUnsignedByte();
			
			if (1 <= b && b <= 127) {
				count--;
			}
			else if ((b>=0xC0 && b<=0xDF)) {
				b = ((b&0x1f) << 6) | (readNextByte(in));
				count-=2;
			}
			else if ((b>=0xE0 && b<=0xEF)) {
				b = ((b&0xf) << 12) | (readNextByte(in) << 6) | (readNextByte(in));
				count-=3;
			}
			else err();
			
			str[strlen++] = (char)b;
		}
	
		// A multi-byte sequence that runs past the byte count drives count below zero, and that is
		// rejected here. A zero byte, a lone continuation byte or a lead byte of 0xF0 or above is
		// rejected by the branches above.
		if (count != 0) err();
		return new String(str, 0, strlen);
	}
	
	public static void writeNT_UTF(OutputStream out, String str)
	{
		int strlen = str.length();
		
		for (int i = 0; i < strlen; ++i) {
			int c = str.charAt(i);
			
			if (1 <= c && c <= 127) {
				out.write(c);
			}
			else if (c <= 2047) {
				out.write(0xc0 | ((c >> 6) & 0x1f));
            	out.write(0x80 | ((c >> 0) & 0x3f));
			}
			else {
				out.write(0xe0 | ((c >> 12) & 0xf));
            	out.write(0x80 | ((c >> 6) & 0x3f));
            	out.write(0x80 | ((c >> 0) & 0x3f));
			}
		}

		// The trailing zero marks the end; it can't occur earlier because char 0 is written as two
		// bytes.
		out.write(0);
	}
}
