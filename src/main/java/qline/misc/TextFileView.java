/*
 * Shows a text file in a scrollable monospaced canvas without loading all of it into memory.
 * setFile scans the file once and records the byte offset at which each line starts, plus the
 * widest line. paint asks getLine for each visible line, which returns it from a 200-slot ring
 * cache or decodes it from the file at its recorded offset. Two Value objects hold the first
 * visible line and column with their total and visible amounts; keys move them, and their change
 * hooks repaint the view. The file handle is disposed when the view leaves its root and reopened
 * when it is attached again.
 */
package qline.misc;

import qline.basics.MethodProc;
import qline.basics.Value;
import qline.io.BinaryFile;
import qline.io.BufferedInputStream;
import qline.io.ByteToCharConverter;
import qline.io.InputStream;
import qline.io.InputStreamReader;
import qline.io.Reader;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.win.Win;
import qline.scm.Input;

public class TextFileView extends Canvas {
	private static final int PREF_WIDTH = 80;
	private static final int PREF_HEIGHT = 20;
	private static final int BUFFER_SIZE = 200;
	
	private Runnable updateProc = new MethodProc(this, "doUpdate");
	private BinaryFile file;
	private String fileName;
	/**
	 * Byte offsets of line starts; entry 0 is always 0 and entry n is the position just after the
	 * n-th newline.
	 */
	private int[] linePos;
	private int lineCount;
	/**
	 * Parallel arrays forming the line cache; bufferPos is the slot that was written last.
	 */
	private int[] bufferLineNo;
	private String[] bufferLineString;
	private int bufferPos;
	private Value firstLineValue;
	private Value firstCharValue;
	private Font font;
	private Dimension unit;
	private Color bgColor;
	private Color fgColor;	
	private ByteToCharConverter b2c;

	public TextFileView() {
		font = new Font(Win.MONOSPACED_FONT, 0, Win.DEFAULT_FONT_SIZE);
		unit = Win.getScreenFontUnit(font);
		bgColor = Win.WINDOW_AREA_COLOR;
		fgColor = Win.WINDOW_TEXT_COLOR;
		setPrefSize( new Dimension(unit.getW() * PREF_WIDTH,
					unit.getH() * PREF_HEIGHT) );
		firstLineValue = new Value();
		firstCharValue = new Value();
		firstLineValue.setValueParams(20, 20, 0);
		firstCharValue.setValueParams(PREF_WIDTH, PREF_WIDTH, 0);
		setFocusTraversable( true );
	}
	
	public void setFile(String filename) {
		setFile(filename, null);
	}
	
	public void setFile(String filename, ByteToCharConverter b2c) {
		if( b2c == null ) b2c = ByteToCharConverter.DEFAULT;
		this.b2c = b2c;
		if( file != null ) file.dispose();
		fileName = filename;
		if( filename != null ) {
			// The line offsets are computed once per file here and reused on every later attach.
			file = new BinaryFile(filename, 3);
			countLinePos();
		} else {
			file = null;
		}
		bufferLineNo = new int[ BUFFER_SIZE ];
		bufferLineString = new String[ BUFFER_SIZE ];
		bufferLineString[ 0 ] = readLine(0);
		bufferPos = 0;
	}
	
	private void countLinePos() {
		int widestLine = PREF_WIDTH;
		int lineWidth = 0;
		int l = 1;
		int pos = 0;
		linePos = new int[ 16 ];
		InputStream in = new BufferedInputStream( file.openInputStream() );
		linePos[0] = 0;
		while( true ) {
			int q = in.read();
			if( q == -1 ) 
				break;
			// pos and lineWidth count bytes, and the width includes the newline. For "ab\ncd", the
			// newline is byte 3, so linePos[1] becomes 3, and the line count ends at 2.
			pos++;
			lineWidth++;
			if( q == (int)'\n' ) {
				// When the array is full it is doubled (16, 32, 64, ...) before the next offset is
				// stored.
				if( l == linePos.length ) {
					int[] linePos2 = new int[ linePos.length * 2 ];
					System.arraycopy(linePos, 0, linePos2, 0, linePos.length);
					linePos = linePos2;
				}
				linePos[ l ] = pos;
				if( lineWidth > widestLine ) {
					widestLine = lineWidth;
				}
				lineWidth = 0;
				l++;
			}
		}
		lineCount = l;
		in.dispose();
		// A file ending in a newline gets one more, empty, line in lineCount. The column range
		// never drops below PREF_WIDTH, because widestLine starts there.
		firstLineValue.setValueParams(lineCount, 20, 0);
		firstCharValue.setValueParams(widestLine, PREF_WIDTH, 0);
	}
	
	protected void doResize() {
		// Visible amounts are whole rows and columns that fit; for example, a 400-pixel height
		// with a 16-pixel unit gives 25 lines. The totals and current values are kept.
		firstLineValue.setValueParams(
			firstLineValue.getTotalAmount(),
			getSize().getH() / unit.getH(),
			firstLineValue.getValue()
		);
		firstCharValue.setValueParams(
			firstCharValue.getTotalAmount(),
			getSize().getW() / unit.getW(),
			firstCharValue.getValue()
		);
		
	}
	
	protected void paint(Graphics g) {
		final int w = getSize().getW();
		final int h = getSize().getH();
		g.setFont( font );
		g.setColor( bgColor );
		g.fillRect(0, 0, w, h);
		g.setColor( fgColor );
		Graphics mg = new MazoviaGraphics(g, false);
		int l = firstLineValue.getValue();
		int dy = unit.getH();
		int dx = unit.getW();
		// Horizontal scrolling shifts the whole text left; for example, first column 4 with an
		// 8-pixel unit draws from x = -32.
		int x = - firstCharValue.getValue() * dx;
		// y is a text baseline, so it starts one row down; drawing stops once a row's top passes
		// the bottom or the lines run out.
		for(int y = dy; y - dy < h && l < lineCount; y += dy, l++)
			mg.drawString(getLine(l), x, y);
		mg.dispose();
	}

	private String getLine(int no) {
		// On a miss, the line is read (or "" if the number is out of range) and stored in the next
		// ring slot, overwriting the oldest entry.
		for( int i=0; i<BUFFER_SIZE; i++ )
			if( bufferLineNo[i] == no )
				return bufferLineString[i];
		String result;
		if( no >= 0 && no < lineCount ) {
			result = readLine(no);
		} else {
			result = "";
		}
		bufferPos++;
		if(bufferPos == BUFFER_SIZE) bufferPos=0;
		bufferLineNo[bufferPos] = no;
		bufferLineString[bufferPos] = result;
		return result;
	}
	
	private String readLine(int no) {
		if( file == null ) 
			return "";
		// Each call opens its own stream at the line start and decodes it with the chosen
		// converter; a null result at end of file becomes "".
		InputStream in = file.openInputStream(linePos[no]);
		Reader r = new InputStreamReader(in, b2c);
		String result = r.readLine();
		r.dispose();
		return (result == null? "" : result);
	}

	public void doUpdate() {
		needPaint();
	}
	
	public Value getFirstLineValue() { return firstLineValue; }
	
	public Value getFirstCharValue() { return firstCharValue; }

	/**
	 * Repaint hooks are attached only while the view is in a root and are removed on detach, where
	 * the file is also disposed. The file is opened again on the next attach.
	 */
	protected void doRootSet() {
		super.doRootSet();
		// Reopens the file that doRootRemove disposed; the offsets from the earlier scan are
		// reused.
		if( file == null && fileName != null ) file = new BinaryFile(fileName, 3);
		firstCharValue.addParamChangeProc( updateProc );
		firstLineValue.addParamChangeProc( updateProc );
	}

	protected void doRootRemove() {
		firstCharValue.removeParamChangeProc( updateProc );
		firstLineValue.removeParamChangeProc( updateProc );
		if( file != null ) file.dispose();
		file = null;
		super.doRootRemove();
	}
	
	protected void keyPress( int key ) {
		// Ctrl switches Home and End between jumping to the first or last column and the first or
		// last line.
		boolean ctrl = (getKeyModifiers() & Input.CTRL_MASK) != 0;
		if( key == Input.VK_LEFT ) 
			moveX( -4 );
		else if( key == Input.VK_RIGHT ) 
			moveX( 4 );
		else if( key == Input.VK_DOWN ) 
			moveY( 1 );
		else if( key == Input.VK_UP ) 
			moveY( -1 );
		else if( key == Input.VK_HOME && !ctrl ) 
			moveX( -10000 );
		else if( key == Input.VK_END && !ctrl ) 
			moveX( 10000 );
		else if( key == Input.VK_HOME && ctrl ) 
			moveY( -10000 );
		else if( key == Input.VK_END && ctrl ) 
			moveY( 10000 );
		else if( key == Input.VK_PAGE_DOWN ) 
			moveY( firstLineValue.getprVisibleAmount() );
		else if( key == Input.VK_PAGE_UP ) 
			moveY( -firstLineValue.getprVisibleAmount() );
		else return;
	}
	
	private void moveX( int distance ) {
		firstCharValue.setValue( firstCharValue.getValue() + distance );
	}

	private void moveY( int distance ) {
		firstLineValue.setValue( firstLineValue.getValue() + distance );
	}
	
	public String readWholeFile()
	{
		String retVal =  "";
		// Reads every line again from the file, bypassing the cache, and appends a newline after
		// each, including the empty last line counted for a trailing newline. While the view is
		// detached, file is null and each line reads as empty.
		for(int i = 0; i < lineCount; i++)
		{
			retVal = retVal + readLine(i) + "\n";
		}
		return retVal;
	}
	
}
