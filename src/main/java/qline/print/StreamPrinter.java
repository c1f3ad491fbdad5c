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

	// returns PRINT_RESULT_NO_SUCH_PAGE when the stream has ended, PRINT_RESULT_PAGE_OK when the page is ready, 0 to skip a page
	public int doPrint(Graphics g, int pageNo, boolean virtual) {
		if (iseof) {
			// After the end, earlier page numbers return 0 and later ones return PRINT_RESULT_NO_SUCH_PAGE.
			if (pageNo >= lastPageNo) {
				return PrintJob2D.PRINT_RESULT_NO_SUCH_PAGE; 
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
		if (iseof) return PrintJob2D.PRINT_RESULT_NO_SUCH_PAGE; 
		if (virtual) return PrintJob2D.PRINT_RESULT_PAGE_OK;
		client.doPrint(g);
		return PrintJob2D.PRINT_RESULT_PAGE_OK;
	}
	
}
