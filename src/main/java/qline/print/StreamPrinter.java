package qline.print;

import qline.scm.Graphics;

public class StreamPrinter implements Printable {

	private StreamPrintable client;
	private int lastPageNo = -1;
	private int eofPage = -1;
	private boolean iseof = false;
	
	public StreamPrinter(StreamPrintable client) {
		this.client = client;
	}

	// returns 233 when the stream has ended, 213 when the page is ready, 0 to skip a page
	public int doPrint(Graphics g, int pageNo, boolean virtual) {
		if (iseof) {
			// After the end, earlier page numbers return 0 and later ones return 233.
			if (pageNo >= lastPageNo) {
				return 233; 
			} else {
				return 0;
			}
		}
		boolean samePage = false;
		// The client advances only once per new page number, so repeated calls for one page draw
		// the same page.
		if (pageNo > lastPageNo) {
			lastPageNo = pageNo;
			iseof = !client.next();
		}
		if (iseof) return 233; 
		if (virtual) return 213;
		client.doPrint(g);
		return 213;
	}
	
}
