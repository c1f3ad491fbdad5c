/*
 * Serves the characters of a String as bytes, encoding each chunk with a CharToByteConverter and
 * advancing a character position.
 */
package qline.io;

public class StringInputStream extends InputStream
{
	private String s;
	private int pos;
	
	private CharToByteConverter c2b;
	
	private boolean writeall;
	
	public StringInputStream(String s)
	{
		this(s, CharToByteConverter.DEFAULT);
	}
	
	public StringInputStream(String s, CharToByteConverter c2b)
	{	
		this(s, c2b, true);
	}
	
	public StringInputStream(String s, CharToByteConverter c2b, boolean writeall)
	{
		this.s = s;
		this.c2b = c2b;
		
		this.writeall = writeall;
	}
	
	protected int _read(byte[] buf, int ofs, int max)
	{
		// A zero max returns 0 rather than -1, so an empty request is not taken for end of input.
		if (max == 0) {
			return 0;
		}
		else {
			// r counts characters, not bytes: with max 10 and 4 characters left, r is 4 and that
			// 4-character substring goes to the converter at ofs.
			int r = Math.min(max, s.length()-pos);
			if (r == 0) {
				return -1;
			}
			else {
				String substring = s.substring(pos, pos+r);
				pos += r;
				c2b.getBytes(substring, buf, ofs);
				return r;
			}
		}
	}
	
	public void dispose()
	{
		s = null;
		c2b = null;
	}
	
	public String toString()
	{
		// writeall decides whether toString includes the whole string.
		if (writeall) {
			return "StringInputStream "+s;
		}
		else {
			return super.toString();
		}
	}
}
