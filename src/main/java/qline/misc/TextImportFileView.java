/*
 * Shows a text file in a monospaced, scrollable grid and shades the column ranges of the import
 * fields from TextImportWindow behind the text. setFile scans the file once to record the byte
 * offset where each line starts and the widest line, and these set the ranges of two Value objects
 * that act as the vertical and horizontal scroll positions. Painting fetches lines on demand
 * through a 200-entry ring cache keyed by line number, decoding each with the window's current
 * encoding. While the view is attached to the root, a change to either Value triggers a repaint,
 * and doHardUpdate also empties the cache so lines are read again.
 */
package qline.misc;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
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

public class TextImportFileView extends Canvas
{
	private static final int PREF_WIDTH = 80;
	private static final int PREF_HEIGHT = 20;

	private static final int BUFFER_SIZE = 200;
	
	/**
	 * Kept in a field so the same instance can be added to both Values and later removed from
	 * them.
	 */
	private Runnable updateProc = new MethodProc(this, "doUpdate");
	
	private TextImportWindow tiw;
	private BinaryFile file;
	/**
	 * Entry i is the byte offset where line i starts; only the first lineCount entries are
	 * meaningful, and the array may be longer.
	 */
	private int[] linePos;
	private int lineCount;
	private int[] bufferLineNo;
	private String[] bufferLineString;
	/**
	 * Slot last written; getLine advances it before each write, so slots are overwritten in
	 * round-robin order.
	 */
	private int bufferPos;
	private Value firstLineValue;
	private Value firstCharValue;
	private Font font;
	private Dimension unit;
	private Color bgColor, fgColor;
	
	public TextImportFileView(TextImportWindow tiw)
	{
		this.font = new Font(Win.MONOSPACED_FONT, 0, Win.DEFAULT_FONT_SIZE);
		this.unit = Win.getScreenFontUnit(this.font);
		this.bgColor = Win.WINDOW_AREA_COLOR;
		this.fgColor = Win.WINDOW_TEXT_COLOR;
		
		this.tiw = tiw;
		setPrefSize(new Dimension(unit.getW() * PREF_WIDTH, unit.getH() * PREF_HEIGHT));		
				
		firstLineValue = new Value();
		firstCharValue = new Value();
		// Before a file is loaded, each total equals the visible amount, so there is nothing to
		// scroll.
		firstLineValue.setValueParams(PREF_HEIGHT, PREF_HEIGHT, 0);
		firstCharValue.setValueParams(PREF_WIDTH, PREF_WIDTH, 0);
	}
		
	public void setFile(String filename)
	{
		// The previous file is released before another is opened; passing null only closes the
		// current one.
		if (file != null)
			file.dispose();
		if (filename != null)
		{
			file = new BinaryFile(filename, 3);
			countLinePos();
		}
		else
		{
			file = null;
		}
		
		// Fresh cache arrays on each call, and clearBuf marks every slot with -1 so no line number
		// can match.
		bufferLineNo = new int[BUFFER_SIZE];
		bufferLineString = new String[BUFFER_SIZE];
		clearBuf();
		bufferLineString[0] = readLine(0);
		bufferPos = 0;
	}
	
	private void countLinePos()
	{
		int widestLine = PREF_WIDTH;
		int lineWidth = 0;
		int l = 1;
		int pos = 0;
		
		linePos = new int[16];
		InputStream in = new BufferedInputStream(file.openInputStream());
		linePos[0] = 0;
		while (true)
		{
			int q = in.read();
			if (q == -1)
				break;
			pos++;
			lineWidth++;
			// The newline byte counts toward the line's width. Example: bytes "ab\ncd" give
			// linePos {0, 3}, a width of 3 for the first line and lineCount 2.
			if (q == '\n')
			{
				// When the array is full it doubles, growing 16, 32, 64 and so on.
				if (l == linePos.length)
				{
					int linePos2[] = new int[linePos.length * 2];
					System.arraycopy(linePos, 0, linePos2, 0, linePos.length);
					linePos = linePos2;
				}
				linePos[l] = pos;
				if (lineWidth > widestLine)
					widestLine = lineWidth;
				lineWidth = 0;
				l++;
			}
		}
		// The count is the number of newlines plus one, so a trailing newline adds an empty last
		// line: "ab\n" gives 2.
		lineCount = l;
		
		in.dispose();
		// widestLine starts at PREF_WIDTH, so the horizontal range is never narrower than 80
		// characters.
		firstLineValue.setValueParams(lineCount, PREF_HEIGHT, 0);
		firstCharValue.setValueParams(widestLine, PREF_WIDTH, 0);
	}
	
	@Override
	protected void doResize()
	{
		// Totals and current positions stay the same; only the visible amount changes, found by
		// integer division of pixel size by the font cell, e.g. 300 px with 15 px cells gives 20
		// lines.
		firstLineValue.setValueParams(firstLineValue.getTotalAmount(),
				getSize().getH() / unit.getH(),
				firstLineValue.getValue());
		firstCharValue.setValueParams(firstCharValue.getTotalAmount(),
				getSize().getW() / unit.getW(),			
				firstCharValue.getValue());
	}

	@Override
	protected void paint(Graphics g)
	{
		int w = getSize().getW(), h = getSize().getH();
		Array fieldsArray = tiw.getFieldsArray();
	
		// draw background
		g.setFont(font);
		g.setColor(bgColor);
		g.fillRect(0, 0, w, h);
		
		// draw state
		for (int i = 0; i < fieldsArray.getSize(); i++)
			if (i != tiw.getActive())
				paintField(g, i, Color.YELLOW.mixWith(Color.WHITE), false);
		if (tiw.getActive() != -1)
			paintField(g, tiw.getActive(), Color.DIRTY.brighter(), false);
		g.setColor(fgColor);
		
		// draw text
		int l = firstLineValue.getValue();
		int dy = unit.getH(), dx = unit.getW(), x;
		// Horizontal scrolling shifts the text left by whole character cells, so x is zero or
		// negative.
		x = - firstCharValue.getValue() * dx;
		
		// Each line is drawn at its baseline one cell below the previous, starting one cell down,
		// until a row would start below the visible height.
		for (int y = dy; y - dy < h && l < lineCount - 1; y += dy, l++)
			g.drawString(getLine(l), x, y);
			
		// An invalid active field gets hatching drawn over the text.
		if (tiw.getActive() != -1 && ! tiw.isValid())
		{
			paintField(g, tiw.getActive(), null, true);
		}
	}
	
	private void paintField(Graphics g, int no, Color color, boolean transparent)
	{
		int dx = unit.getW();
		int x = - firstCharValue.getValue() * dx;
		int dy = unit.getH(), h = getSize().getH();

		ReadOnlyRecord field = tiw.getFieldsArray().getRecord(no);
		// A field with no OFFSET has no place on the grid and draws nothing.
		if (field.get("OFFSET") != null)
		{
			// OFFSET and LENGTH are in characters; e.g. OFFSET 5, LENGTH 3, 8 px cells and scroll
			// 2 give a band from x 24 to 48.
			int fx = dx * field.getInt("OFFSET");
			int fw = dx * field.getInt("LENGTH");
			if (! transparent)
			{
				g.setColor(color);
				g.fillRect(x + fx, 0, fw, h);
				g.setColor(fgColor);
				g.drawLine(x + fx, 0, x + fx, h);
				g.drawLine(x + fx + fw, 0, x + fx + fw, h);
			}
			else
			{
				g.setColor(bgColor);
				// One pixel wider so the hatching reaches the right border drawn at x + fx + fw.
				fillTransparentRect(g, x + fx, 0, fw + 1, h);
			}
		}
	}
	
	/**
	 * Draws down-right diagonals two pixels apart in the current colour, so what lies beneath
	 * shows through the gaps. The first two loops draw diagonals that span the whole shorter side,
	 * and the last two fill the top-right and bottom-left corners with shorter ones, starting at w
	 * % 2 or h % 2 so they keep the same two-pixel spacing.
	 */
	private void fillTransparentRect(Graphics g, int x, int y, int w, int h)
	{
		w--;
		h--;
		for (int i = 0; i <= w - h; i += 2)
			g.drawLine(x + i, y, x + i + h, y + h);
		for (int j = 0; j <= h - w; j += 2)
			g.drawLine(x, y + j, x + w, y + j + w);
			
		int d = Math.min(w, h);
		for (int i = w % 2; i <= d; i += 2)
			g.drawLine(x + w - i, y, x + w, y + i);
		for (int i = h % 2; i <= d; i += 2)
			g.drawLine(x, y + h - i, x + i, y + h);
	}
	
	/**
	 * Scans all 200 slots for the line number; on a miss it reads the line and stores it in the
	 * next slot, replacing the oldest entry.
	 */
	private String getLine(int no)
	{
		// look for line in buffer
		for (int i = 0; i < BUFFER_SIZE; i++)
		{
			if (bufferLineNo[i] == no)
				return bufferLineString[i];
		}

		// read and add line to buffer
		String result;		
		// A line number outside the file is cached as an empty string.
		if (no >= 0 && no < lineCount)
			result = readLine(no);
		else
			result = "";

		bufferPos++;
		if (bufferPos == BUFFER_SIZE)
			bufferPos = 0;
		bufferLineNo[bufferPos] = no;
		bufferLineString[bufferPos] = result;
		return result;
	}
	
	private String readLine(int no)
	{
		if (file == null)
			return "";
			
		// Each read opens a new stream at the line's start offset, and the reader is disposed
		// afterwards, so no stream stays open between calls.
		InputStream in = file.openInputStream(linePos[no]);
		in = new BufferedInputStream(in, 1024);
		Reader r = new InputStreamReader(in, ByteToCharConverter.getInstance(tiw.getEncoding()));
		String result = r.readLine('\r');
		r.dispose();
		
		return result;
	}
	
	public void doUpdate()
	{
		needPaint();
	}
	
	private void clearBuf()
	{
		for (int i = 0; i < BUFFER_SIZE; i++)
			bufferLineNo[i] = -1;
	}
	
	/**
	 * Dropping the cached lines makes the next paint read and decode them again.
	 */
	public void doHardUpdate()
	{
		clearBuf();
		doUpdate();
	}
	
	public Value getFirstLineValue()
	{
		return firstLineValue;
	}
	
	public Value getFirstCharValue()
	{
		return firstCharValue;
	}
	
	@Override
    protected void doRootSet()
	{
		// Listeners exist only while the view is attached; doRootRemove removes them and closes
		// the file through setFile(null).
		super.doRootSet();
		firstCharValue.addParamChangeProc(updateProc);
		firstLineValue.addParamChangeProc(updateProc);
	}
	
	@Override
    protected void doRootRemove()
	{
		firstCharValue.removeParamChangeProc(updateProc);
		firstLineValue.removeParamChangeProc(updateProc);
		setFile(null);
		super.doRootRemove();
	}
}
