/*
 * Reads characters one at a time from a non-null String, keeping an offset into it.
 */
package qline.io;

import qline.config.Tokenizer;

public final class StringReader extends Reader
{
	private String source;
	private int ofs = 0;
	
	public StringReader(String source)
	{
		if (source == null) {
			throw new IllegalArgumentException("Nie mogę czytać z nulla");
		}
		this.source = source;
	}
	
	protected int _read()
	{
		if (ofs == source.length()) return -1;
		return source.charAt(ofs++);
	}
	
	public void dispose()
	{
		// Moving the offset to the end makes every later read return -1.
		ofs = source.length();
	}
	
	public String toString()
	{
		int lastp = -1;
		int cnt = 0;
		String s = source.substring(0, ofs);
		
		// Counts the newlines read so far: after reading all of "a\nb\nc", cnt is 2, so the
		// reported line number starts from zero.
		while (s.indexOf('\n', lastp+1) >= 0) {
			lastp = s.indexOf('\n', lastp+1);
			cnt++;
		}
		
		return "StringReader line:"+cnt+" "+Tokenizer.toQuotedString(source);
	}
	
	public long getBytesRead()
	{
		// Reports two bytes for each character read.
		return getCharsRead()*2L;
	}
}
