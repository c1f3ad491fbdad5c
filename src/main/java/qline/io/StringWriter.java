/*
 * Collects written characters in a StringUtil buffer that toString returns; flush and dispose do
 * nothing.
 */
package qline.io;

import qline.basics.StringUtil;

public class StringWriter extends Writer
{
	private StringUtil buffer = new StringUtil();
	
	public void write(char c)
	{
		buffer.append(c);
	}
	
	public void flush()
	{
		
	}
	
	public void dispose()
	{
		
	}
	
	public String toString()
	{
		return buffer.toString();
	}
}
