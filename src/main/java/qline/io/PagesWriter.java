/*
 * Passes through only the characters of pages from to to inclusive, counting pages from 1 and
 * ending each page at a form feed.
 */
package qline.io;

/**
 * 
 * Wypisuje tylko wybrane strony z wyraźnie oddzielonych stron w pliku. 
 *
 */
public class PagesWriter extends Writer {

	private Writer wri;
	private int from;
	private int to;
	private int current = 1;
	private int state;
	
	private final static int STATE_WAS_R = 1;
	private final static int STATE_WAS_N = 2;
	private final static int STATE_WAS_NR = 3;
	private final static int STATE_NORMAL = 4;
	
	public PagesWriter(Writer wri,int from, int to) {
		this.wri = wri;
		this.state = STATE_WAS_NR;
		this.from = from;
		this.to = to;
	}

	public void write(char c) {
		// The range test runs before the page count advances, so a page's closing '\f' is kept.
		// With from 2 and to 3, "A\fB\fC\fD" gives "B\fC\f".
		if ((current >= from) && (current <= to)) wri.write(c);
		if (c == '\f') current++;
	}

	public void flush() {
		wri.flush();
	}

	public void dispose() {
		wri.dispose();
	}

}
