/*
 * Draws a strip one and a half lines tall above the text view, with a labelled band for each
 * placed field, scrolled horizontally by the shared firstCharValue, and turns mouse input into
 * column edits on TextImportWindow. A left press on a field makes it active and starts a left
 * resize, a right resize or a drag, depending on whether the press lands within 4 pixels of the
 * field's left or right edge. Dragging then calls changeColumn with positions in character units.
 * On release, an invalid result is undone by restoring the offset and length saved at the press.
 * doUpdate keeps the state in step with the window's active field.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.basics.Value;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.win.Win;
import qline.scm.Input;

public class TextImportHeader extends Canvas
{
	/**
	 * INACTIVE means no active field and ACTIVE a selected field with no button held; the other
	 * three states last from a left press until release.
	 */
	private static final int ST_INACTIVE = 1;
	private static final int ST_ACTIVE = 2;
	private static final int ST_DRAG = 3;
	private static final int ST_RESIZE_LEFT = 4;
	private static final int ST_RESIZE_RIGHT = 5;
	
	private TextImportWindow tiw;
	private Value firstCharValue;
	private Runnable updateProc = new MethodProc(this, "doUpdate");
	private Font font;
	private Dimension unit;
	private Color bgColor, fgColor;

	/**
	 * dragDX is the field offset minus the pressed column, so a dragged field keeps its position
	 * relative to the pointer; orgOffset and orgLenght hold the geometry at the press, used for
	 * resizing and for undoing.
	 */
	private int dragDX = -1;
	private int orgOffset = -1, orgLenght = -1;
	private int state = ST_INACTIVE; 

	public TextImportHeader(TextImportWindow tiw, Value firstCharValue)
	{
		this.font = new Font(Win.MONOSPACED_FONT, 0, Win.DEFAULT_FONT_SIZE);
		this.unit = Win.getScreenFontUnit(this.font);
		this.bgColor = Win.WINDOW_AREA_COLOR;
		this.fgColor = Win.WINDOW_TEXT_COLOR;	
		
		this.tiw = tiw;
		this.firstCharValue = firstCharValue;
		setPrefSize(new Dimension(unit.getW() * 80, unit.getH() * 3 / 2));
	}
	
	@Override
	protected void doRootSet()
	{
		super.doRootSet();
		firstCharValue.addParamChangeProc(updateProc);
	}
	
	@Override
    protected void doRootRemove()
	{
		// Resets the cursor if the pointer is still over the header, so a resize cursor set by
		// doMouseMove is not left behind.
		if (isMouseOver())
			Application.app.changeMouseCursor(0);
		firstCharValue.removeParamChangeProc(updateProc);
		super.doRootRemove();
	}
	
	public void doUpdate()
	{
		// A cleared active field always forces INACTIVE, while a newly chosen field moves INACTIVE
		// to ACTIVE and leaves a drag or resize state as it is.
		if (tiw.getActive() == -1)
			this.state = ST_INACTIVE;
		else if (this.state == ST_INACTIVE)
			this.state = ST_ACTIVE;		
		needPaint();
	}
	
	@Override
	protected void paint(Graphics g)
	{
		int w = getSize().getW();
		int h = getSize().getH();

		// draw background
		g.setColor(bgColor);
		g.fillRect(0, 0, w, h);
		g.setColor(fgColor);
		g.setFont(font);
		int dy = unit.getH();
		int dx = unit.getW();
		
		// draw fields
		Array fieldsArray = tiw.getFieldsArray();
		for (int i = 0; i < fieldsArray.getSize(); i++)
			if (i != tiw.getActive())
				paintField(g, i, Color.YELLOW, false);
		if (tiw.getActive() != -1)
			paintField(g, tiw.getActive(), Color.DIRTY.brighter(), ! tiw.isValid());
	}	
	
	private void paintField(Graphics g, int no, Color color, boolean transparent)
	{
		int dx = unit.getW();
		int x = - firstCharValue.getValue() * dx;
		int dy = unit.getH();
		int h = getSize().getH();

		ReadOnlyRecord field = tiw.getFieldsArray().getRecord(no);
		if (field.get("OFFSET") != null)
		{
			int len = field.getInt("LENGTH");
			int fx = dx * field.getInt("OFFSET");
			int fw = dx * len;
			g.setColor(color);
			g.fillRect(x + fx, 0, fw, h);			
			g.setColor(fgColor);
			String str = field.getString("NAME");
			// The label is cut to the field's length in characters, e.g. NAME "AMOUNT" with LENGTH
			// 3 shows "AMO".
			str = str.substring(0, Math.min(len, str.length()));
			g.drawString(str, x + fx, dy);
			g.drawLine(x + fx, 0, x + fx, h);
			g.drawLine(x + fx + fw, 0, x + fx + fw, h);
			// Hatching comes after the label and borders so it covers them.
			if (transparent)
			{
				g.setColor(bgColor);
				fillTransparentRect(g, x + fx, 0, fw + 1, h);
			}
		}
	}
	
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
	
	@Override
    protected void doMouseButtonChange()
	{
		if (getMouseButton() == Input.MOUSE_LEFT)
		{
			// Pixel x becomes an absolute character column with the scroll added; e.g. pixel 37, 8
			// px cells and scroll 10 give column 14.
			int x = getMousePoint().getX() / unit.getW() + firstCharValue.getValue();
			
			Array fieldsArray = tiw.getFieldsArray();
			for (int i = 0; i < fieldsArray.getSize(); i++)
			{
				ReadOnlyRecord field = fieldsArray.getRecord(i);
				if (field.get("OFFSET") != null)
				{
					int off = field.getInt("OFFSET");
					int len = field.getInt("LENGTH");
					if (x >= off && x < off + len)
					{						
						tiw.setActive(i);
						orgOffset = off;
						orgLenght = len;
						// d is the pixel offset inside the character cell; within 4 px of the left
						// edge of the first cell means a left resize, and within 4 px of the right
						// edge of the last cell a right resize. For a one-character field the left
						// test wins.
						int d = getMousePoint().getX() % unit.getW();
						if (x == off && d < 4)
						{
							state = ST_RESIZE_LEFT;
						}
						else if (x == off + len - 1 && unit.getW() - d < 4)
						{
							state = ST_RESIZE_RIGHT;
						}
						else
						{
							state = ST_DRAG;
							// Zero or negative, e.g. offset 12 pressed at column 14 gives -2.
							dragDX = off - x;
						}
						return;
					}
				}
			}
			// A press outside every field clears the active field.
			tiw.setActive(-1);
			this.state = ST_INACTIVE;
		}
		else if (getMouseButton() == 0)
		{
			// Button 0 means release; an active field the window reports as invalid gets back the
			// offset and length saved at the press.
			if (tiw.getActive() != -1 && ! tiw.isValid())
				tiw.changeColumn(tiw.getActive(), orgOffset, orgLenght);		
			if (this.state != ST_INACTIVE)
				this.state = ST_ACTIVE;
		}
	}
	
	@Override
	protected void doMouseDrag()
	{
		int x = getMousePoint().getX() / unit.getW() + firstCharValue.getValue();
		
		if (this.state == ST_DRAG)
		{
			// The length is kept and the start is clamped to between 0 and total minus length,
			// e.g. total 80 and length 10 allow a start of at most 70.
			x += dragDX;
			x = Math.max(x, 0);
			x = Math.min(x, firstCharValue.getTotalAmount() - orgLenght);
			tiw.changeColumn(tiw.getActive(), x, orgLenght);
		}
		else if (this.state == ST_RESIZE_LEFT)
		{
			x = Math.max(x, 0);
			// The right edge stays at orgOffset + orgLenght; e.g. offset 10 and length 5 with the
			// pointer at column 8 give length 7, and a pointer at 15 or beyond gives no change.
			int len = orgLenght + orgOffset - x;
			if (len > 0)
				tiw.changeColumn(tiw.getActive(), x, len);
		}
		else if (this.state == ST_RESIZE_RIGHT)
		{
			// The pointer column becomes the exclusive end, capped at the total width; e.g. offset
			// 10 with the pointer at 14 gives length 4.
			x = Math.min(x, firstCharValue.getTotalAmount());
			int len = x - orgOffset;
			if (len > 0)
				tiw.changeColumn(tiw.getActive(), orgOffset, len);
		}
	}
	
	@Override
	protected void doMouseMove()
	{
		// Uses the same edge tests as a press to pick the cursor, falling back to cursor 0 away
		// from edges or outside every field.
		int x = getMousePoint().getX() / unit.getW() + firstCharValue.getValue();

		Array fieldsArray = tiw.getFieldsArray();
		for (int i = 0; i < fieldsArray.getSize(); i++)
		{
			ReadOnlyRecord field = fieldsArray.getRecord(i);
			if (field.get("OFFSET") != null)
			{
				int off = field.getInt("OFFSET");
				int len = field.getInt("LENGTH");
				if (x >= off && x < off + len)
				{						
					int d = getMousePoint().getX() % unit.getW();
					if (x == off && d < 4)
					{
						Application.app.changeMouseCursor(11);
					}
					else if (x == off + len - 1 && unit.getW() - d < 4)
					{
						Application.app.changeMouseCursor(10);
					}
					else
					{
						Application.app.changeMouseCursor(0);
					}
					return;
				}
			}
		}
		Application.app.changeMouseCursor(0);
	}
	
	@Override
	protected void doMouseOverChange()
	{
		// Leaving the header restores cursor 0.
		if (! isMouseOver())
			Application.app.changeMouseCursor(0);
	}
}
