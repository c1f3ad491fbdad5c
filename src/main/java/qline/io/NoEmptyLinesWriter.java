/*
 * Drops lines that are empty or hold only spaces and tabs, and passes every other character to the
 * wrapped Writer. A state machine tracks the position in the line: rnnr at a line start, white
 * while only whitespace has been seen, inside after a visible character, and r or n just after a
 * CR or LF. Leading whitespace waits in tempBuf and is written only when a visible character
 * follows; a line break discards it together with the blank line.
 */
package qline.io;

public class NoEmptyLinesWriter extends Writer  
{

	public static final char CR = '\r';
	public static final char LF = '\n';
	public static final char TAB = '\t';
	public static final char SPC = ' ';

	public static final int rnnr = 1;
	public static final int inside = 2;
	public static final int white = 3;
	public static final int r = 4;
	public static final int n = 5;

	public static final int wrt = 1;
	public static final int flu = 2;
	public static final int buf = 3;
	public static final int cls = 4;
	public static final int nop = 5;

	Writer wri;	
	String tempBuf;
	int state;
	boolean disabled = false;

	public NoEmptyLinesWriter(Writer wri)
	{
		this.wri = wri;
		state = NoEmptyLinesWriter.rnnr;		
	}
	
	public Writer getWriter()
	{
		return wri;
	}

	public boolean whiteChar(char c)
	{
		if ((c != SPC) && (c != TAB)) return false;
		else return true;
	}	

	public boolean normalChar(char c)
	{
		if (whiteChar(c) || (c == CR) || (c == LF)) return false;
		else return true;
	}
	
	public void add2Buf(char c)
	{
		if (tempBuf==null) tempBuf = "";
		tempBuf = tempBuf + c;
	}
	
	public void clearBuf()
	{
		tempBuf = null;
	}

	private void flushBuf()
	{
		if (tempBuf!=null) wri.writeString(tempBuf);
		clearBuf();
	}
	
	/**
	 * Runs one of the wrt/flu/buf/cls/nop actions for c and returns next, so each transition reads
	 * as state = nextstate(...).
	 */
	public int nextstate(char c,int action, int next)
	{
		switch (action)
		{
			case wrt : wri.write(c); break;
			case flu : flushBuf(); break;
			case buf : add2Buf(c); break;
			case cls : clearBuf(); break;
			case nop : break;
		}
		return next;
	}
	
	public void write(char c)
	{
		if (disabled)
		{
			wri.write(c);
			return;
		}
		
		// The tests in each case cover disjoint character classes, so at most one fires even
		// though state changes between them. A character that matches none, such as a second LF in
		// state n, is dropped and the state stays. Example: "a\n\n  \nb" comes out as "a\nb".
		switch (state)
		{
			case rnnr:
			{ 
				if (normalChar(c)) { state = nextstate(c,wrt,inside); }
				if ((c == CR) || (c == LF)) { state = nextstate(c,nop,rnnr); }
				if (whiteChar(c)) { state = nextstate(c,buf,white); }
				break;
			} 
		
			case inside: 
			{
				if (c == CR) { state = nextstate(c,wrt,r); }				
				if (c == LF) { state = nextstate(c,wrt,n); }				
				if (normalChar(c) || whiteChar(c)) { state = nextstate(c,wrt,inside); }
				break;
			}

			case white:
			{
				if ((c == CR) || (c == LF)) { state = nextstate(c,cls,rnnr); }
				if (normalChar(c)) { flushBuf(); state = nextstate(c,wrt,inside); }
				if (whiteChar(c)) { state = nextstate(c,buf,white); }
				break;
			}

			case r:
			{
				if (normalChar(c)) { state = nextstate(c,wrt,inside); }
				if (c == LF) { state = nextstate(c,wrt,rnnr); }
				if (whiteChar(c)) { state = nextstate(c,buf,white); }
				break;
			}

			case n:
			{
				if (normalChar(c)) { state = nextstate(c,wrt,inside); }
				if (c == CR) { state = nextstate(c,wrt,rnnr); }
				if (whiteChar(c)) { state = nextstate(c,buf,white); }
				break;			
			}
		}
	}

	public void flush()
	{
		wri.flush();
	}

	public void dispose()
	{
		wri.dispose();
	}
	
	/**
	 * Flushes the wrapped writer, then passes characters straight through. state and tempBuf are
	 * left as they are, so after enable the filtering resumes from that point.
	 */
	public void disable()
	{
		if (disabled) return;
		wri.flush();
		disabled = true;
	}
	
	public void enable()
	{
		if (!disabled) return;
		disabled = false;
	}
}
