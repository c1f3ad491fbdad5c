/*
 * Indents every line written through it by marginLength spaces. The margin is written lazily, just
 * before the first character of each line, so no spaces follow the last line break.
 */
package qline.io;

public class LeftMarginWriter extends Writer {

	private Writer wri;
	private int marginLength;
	private int state;
	
	private final static int STATE_WAS_R = 1;
	private final static int STATE_WAS_N = 2;
	private final static int STATE_WAS_NR = 3;
	private final static int STATE_NORMAL = 4;
	
	public LeftMarginWriter(Writer wri,int marginLength) {
		this.wri = wri;
		this.state = STATE_WAS_NR;
		this.marginLength = marginLength;
	}

	private void writeMargin()
	{
		for(int i=0;i<marginLength;i++) wri.write(' ');
		state = STATE_NORMAL;
	}

	/**
	 * A CR LF or LF CR pair counts as one break, and a lone break followed by any character also
	 * starts a new line. With margin 2, "a\r\nb" becomes "  a\r\n  b".
	 */
	public void write(char c) {
		
		if ((c == '\r') || (c == '\n') || (state!=STATE_NORMAL))
		{
			if (this.state == STATE_WAS_NR) writeMargin();
			
			boolean endState = false;
			if (((c == '\r') && (state == STATE_WAS_N)) || ((c == '\n') && (state == STATE_WAS_R))) 
			{
				this.state = STATE_WAS_NR;
				endState = true;
			}
			else
			if ((state == STATE_WAS_N) || (state == STATE_WAS_R)) writeMargin();
			
			if (!endState)
			{
				if (c == '\n') state = STATE_WAS_N;
				else
				if (c == '\r') state = STATE_WAS_R;
			}
		}
		
		wri.write(c);
	}

	public void flush() {
		wri.flush();
	}

	public void dispose() {
		wri.dispose();
	}

}
