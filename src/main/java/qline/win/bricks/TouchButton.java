/*
 * Implements a flat text button for an Action whose preferred size follows the label width in the
 * current font. Selecting switches to a style-1 variant of the font and recomputes the size, and
 * unselecting restores the normal font. Hovering switches the background and text to the mark
 * colors. Right click and double click run the action and then an extra procedure, but only when
 * that procedure is set. Painting fills the background and draws the label vertically centred,
 * embossed with highlight and shadow colors when the action is disabled.
 */
package qline.win.bricks;

import qline.basics.Action;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.win.ColorScheme3d;
import qline.win.Win;
import qline.scm.Input;

public class TouchButton extends AbstractButton {
	private boolean selected;
	private boolean underlined = false;
	private Font font = Win.DEFAULT_FONT;
	/**
	 * Same name and size as the current font with style 1; setFont rebuilds both variants.
	 */
	private Font selectedFont = new Font(font.getName(), 1, font.getSize());
	private Font normalFont = font;
	private Runnable rightClickProc; 
	private Runnable dblClickProc; 
	private Color textColor;

	public TouchButton(Action action) {
		super(action);
		setIsFocusTraversable(true);
		this.selected = false;
		this.color = Win.DEFAULT_COLOR_3D;
		doRecount();
	}

	public TouchButton(Action action, Font font) {
		this(action);
		setFont(font);
	}

	public TouchButton(Action action, Font font, boolean underlined) {
		this(action, font);
		this.underlined = underlined;
	}
	
	public void setColor(Color c) {
		// Wraps the plain color in a ColorScheme3d; paint takes the disabled label's highlight and
		// shadow from that scheme.
		this.setColor(new ColorScheme3d(c));		
	}
	
	public void setTextColor(Color c) {
		textColor = c;
		needPaint();
	}

	public void setRightClickProc(Runnable r) {
		rightClickProc = r;
	}

	public void setDblClickProc(Runnable r) {
		dblClickProc = r;
	}

	public Dimension getMySize() {
		return getPrefSize();
	}

	public void setFont(Font font) {
		normalFont = font;
		selectedFont = new Font(font.getName(), 1, font.getSize());
		// Keeps the current selection state when the font is replaced.
		this.font = selected ? selectedFont : normalFont;
		doRecount();
	}

	@Override
	public void doRecount() {
		// The preferred size is updated before the inherited recount runs.
		doCountPrefSize();
		super.doRecount();
	}

	@Override
	public void mouseClick(int b, int howmany) {
		super.mouseClick(b, howmany);
		// Right click (Input.MOUSE_RIGHT) and double click run the action first, then the extra procedure, but
		// only when that procedure is set.
		if (b == Input.MOUSE_RIGHT && rightClickProc != null) {
			action.run();
			rightClickProc.run();
		}
		if (b == Input.MOUSE_LEFT && howmany == 2 && dblClickProc != null) {
			action.run();
			dblClickProc.run();
		}
	}

	protected void doCountPrefSize() {
		FontMetrics fm = Win.getScreenFontMetrics(font);
		// Label width plus 10 and line height plus 2: a 60-pixel label with ascent 12 and descent
		// 3 gives 70x17.
		int w = fm.getWidth(action.getLabel()) + 10;
		int h = fm.getAscent() + fm.getDescent() + 2;
		setPrefSize(new Dimension(w, h));
	}

	public void select() {
		selected = true;
		font = selectedFont;
		doRecount();
		needPaint();
	}

	public void unselect() {
		selected = false;
		font = normalFont;
		doRecount();
		needPaint();
	}

	public void doMouseOverChange() {
		needPaint();
		super.doMouseOverChange();
	}
	
	
    public void paint(Graphics g) {
    	g.setFont(font);
    	Color colorb, colort;
        // Hover colors take precedence over a custom text color.
        if (isMouseOver()) {
            colorb = Win.MARK_AREA_COLOR;
            colort = Win.MARK_TEXT_COLOR;
        } else {
        	colorb = Win.CONTROL_AREA_COLOR;
        	if (textColor == null) {
        		colort = Win.CONTROL_TEXT_COLOR;        		
        	} else {
        		colort = textColor;
        	}
        }
        g.setColor(colorb);
        g.fillRect(0, 0, getBounds().getW(), getBounds().getH());
        
		FontMetrics fm = Win.getScreenFontMetrics(font);
		Dimension size = getSize();
		String label = action.getLabel();
		int labelWidth = fm.getWidth(label);
		int labelHeight = fm.getAscent() + fm.getDescent();
        // Baseline that centres the text line: height 20, ascent 12 and descent 3 give y = (20 -
        // 15) / 2 + 12 = 14, using integer division.
        final Point loc = new Point(2, (size.getH() - labelHeight) / 2 + fm.getAscent());
        if (action.isEnabled()) {
        	g.setColor(colort);
        	g.drawString(action.getLabel(), loc.getX(), loc.getY());
        }
        else
        {
        	// Disabled labels are drawn twice, the highlight offset one pixel down and right
        	// beneath the shadow.
        	g.setColor(color.getHighlight());
        	g.drawString(label, loc.getX() + 1, loc.getY() + 1);
        	g.setColor(color.getShadow());
        	g.drawString(label, loc.getX(), loc.getY());
        }
        // The underline sits one pixel below the baseline and uses the last color set, which is
        // the shadow color when the action is disabled.
        if (underlined) {
        	g.drawLine(loc.getX(), loc.getY() + 1, loc.getX() + labelWidth, loc.getY() + 1);
        }
    }

}
