/*
 * Holds one received message: its raw header and body text, a record of header fields parsed from
 * that header, and an attachment list; header must be set before analizeHeader is called.
 */
package qline.email.client;

import qline.basics.Array;
import qline.basics.Record;

public class EMail
{
	Record headerRec;
	String header;
	String body;
	Array attachArr;
	
	public EMail()
	{
		attachArr = new Array();
		headerRec = new Record();
	}
	
	/**
	 * Walks the header one CRLF-ended line at a time and stops at an empty remainder or a line
	 * starting with ".". A line with a colon stores the name before it and the rest after it,
	 * leading space kept, so "Subject: Hi" gives Subject -> " Hi". Lines without a colon are
	 * skipped.
	 */
	public void analizeHeader()
	{
		String header = new String(this.header);
		while(!header.equals("") && !header.startsWith("."))
		{
			int idEndIndex = header.indexOf(":");
			int lineIndex = header.indexOf("\r\n");
			if(lineIndex < 0)
				lineIndex = header.length();
			if(idEndIndex >= 0 && idEndIndex < lineIndex)
			{
				String id = header.substring(0, idEndIndex);
				String value = header.substring(idEndIndex + 1, lineIndex);
				headerRec.put(id, value);
			}
			header = header.substring(Math.min(lineIndex + 2, header.length()));
		}
	}
}
