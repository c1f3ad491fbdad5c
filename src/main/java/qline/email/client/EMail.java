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
	
	public void analizeHeader()
	{
		String header = new String(this.header);
		while(!header.equals("") && !header.startsWith("."))
		{
			int idEndIndex = header.indexOf(":");
			String id = header.substring(0, idEndIndex);
			int lineIndex = header.indexOf("\r\n");
			String value = header.substring(idEndIndex + 1, lineIndex);
			header = header.substring(lineIndex + 2);
			headerRec.put(id, value);
		}
	}
}
