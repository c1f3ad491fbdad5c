/*
 * Implements a clickable text label for an Action that switches to a separate text color and font
 * while the pointer is over it and the action is enabled. Both colors default to the control text
 * color, and the over font is a style-1 variant of the default font. The preferred size is
 * computed from the default font only, and painting fills the control background before drawing
 * the label vertically centred.
 */
package qline.win.bricks;

import qline.basics.Action;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.win.Win;

public class TouchLabel extends AbstractButton {
	private Color defColor;
	private Color overColor;
	private Font defFont;
	private Font overFont;

	{
		defColor = Win.CONTROL_TEXT_COLOR;
		overColor = Win.CONTROL_TEXT_COLOR;
		defFont = Win.DEFAULT_FONT;
		overFont = new Font(defFont.getName(), 1, defFont.getSize());
	}

	public TouchLabel(Action action) {
		super(action);
	}

	Color getDefTextColor() {
		return defColor;
	}

	public void setDefTextColor(Color color) {
		defColor = color;
	}

	public Color getOverTextColor() {
		return overColor;
	}

	public void setOverTextColor(Color color) {
		overColor = color;
	}

	public Font getDefFont() {
		return defFont;
	}

	/**
	 * Neither font setter recomputes the size or repaints; doRecount must run for a new default
	 * font to affect the preferred size.
	 */
	public void setDefFont(Font font) {
		defFont = font;
	}

	public Font getOverFont() {
		return overFont;
	}

	public void setOverFont(Font font) {
		overFont = font;
	}

	public void doMouseOverChange() {
		needPaint();
		super.doMouseOverChange();
	}

	public Dimension getMySize() {
		return getPrefSize();
	}

	public void doRecount() {
		doCountPrefSize();
		super.doRecount();
	}

	protected void doCountPrefSize() {
		// Only the default font is measured, using the same label width plus 10 and line height
		// plus 2 as TouchButton.
		FontMetrics fm = Win.getScreenFontMetrics(defFont);
		int w = fm.getWidth(action.getLabel()) + 10;
		int h = fm.getAscent() + fm.getDescent() + 2;
		setPrefSize(new Dimension(w, h));
	}

	public void paint(Graphics g) {
		Color color;
		Font font;
		// A disabled action never shows the hover style.
		if (isMouseOver() && action.isEnabled()) {
			color = overColor;
			font = overFont;
		} else {
			color = defColor;
			font = defFont;
		}
		g.setColor(Win.CONTROL_AREA_COLOR);
		g.fillRect(0, 0, getBounds().getW(), getBounds().getH());
		g.setColor(color);
		g.setFont(font);
		FontMetrics fm = Win.getScreenFontMetrics(font);
		Dimension size = getSize();
		String label = action.getLabel();
		fm.getWidth(label);
		int labelHeight = fm.getAscent() + fm.getDescent();
		// Baseline centres the text line vertically, as in TouchButton.
		final Point loc = new Point(2, (size.getH() - labelHeight) / 2
				+ fm.getAscent());

		g.drawString(action.getLabel(), loc.getX(), loc.getY());

	}

}
