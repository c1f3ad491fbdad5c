/*
 * Shows the text held in a Param as several lines, split at a chosen end-of-line character, with
 * alignment, gap padding, a font and two colours. recount splits the text into tab and sets the
 * preferred size, and paint lays tab out inside the current size. Listeners on the text Param and
 * on the optional colour Param are added in doRootSet and removed in doRootRemove. recount does
 * nothing until a root is set, so tab is first filled when doRootSet runs.
 */
package qline.win.bricks;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.Win;

public class MultilineLabel extends Canvas {

	private Param param;
	private Array tab;
	private char eolChar;

	public MultilineLabel(Param param, char eolChar) {
		this.param = param;
		this.eolChar = eolChar;
	}
	public MultilineLabel(String s, char eolChar) { this(new Param(s), eolChar); }
	public MultilineLabel(String s) { this(new Param(s), '\n'); }
	public MultilineLabel(Param param) { this(param, '\n'); }

	/**
	 * A null value gives ""; any other value is turned into its string form through
	 * StringBuilder.append, so non-string values are shown too.
	 */
	public String getText() {
		return param.get() == null ? "" : new StringBuilder().append(param.get()).toString();
	}

	public void setText(String text) {
		param.set(text);
	}

	/**
	 * paint treats align.getX() and align.getY() as percentages of the free space, so 0 puts the
	 * text block at the left or top and 100 at the right or bottom.
	 */
	private Point align = Point.ALIGN_LEFT_CENTER;

	public void setAlign(Point align) {
		if(this.align.equals(align)) return;
		this.align = align;
		needPaint();
	}

	public Param getParam() {return param;}
	public void setParam(Param param) {
		// The listener is moved only while attached, because doRootSet adds it to whatever param
		// holds at that moment.
		if(hasRoot()) this.param.removeChangeProc(paramChangeProc);
		this.param = param;
		if(hasRoot()) this.param.addChangeProc(paramChangeProc);
		recount();
	}

	protected FontMetrics getFontMetrics() {return Win.getScreenFontMetrics(font);}

	public Dimension getGap() {return gap;}
	public void setGap(Dimension gap) {
		this.gap = gap;
		recount();
	}

	protected Dimension gap = Dimension.ZERO;

	protected Font font = Win.DEFAULT_FONT;

	public void setFont(Font font) {
		this.font = font;
		recount();
	}
	public Font getFont() {return font;}

	private Runnable paramChangeProc = new MethodProc(this, "doParamChange");

	public void doRootSet() {
		super.doRootSet();
		param.addChangeProc(paramChangeProc);
		if(colorParam != null) colorParam.addChangeProc(colorChangeProc);
		recount();
	}

	public void doRootRemove() {
		param.removeChangeProc(paramChangeProc);
		if(colorParam != null) colorParam.removeChangeProc(colorChangeProc);
		super.doRootRemove();
	}

	// Splits the text into lines at eolChar and computes the preferred size.
	private void recount() {
		// Without a root nothing is measured; doRootSet calls recount again once the label is
		// attached.
		if(hasRoot() == false) return;
		String text = getText();
		FontMetrics fm = getFontMetrics();
		tab = new Array();
		int start = 0, i = 0, maxLen = 0, maxIndex = 0;
		// Every eolChar ends a line, so a trailing one leaves an empty last line: "ab\ncd\n" gives
		// "ab", "cd" and "". Empty text gives one empty line, so tab is never empty after this.
		for(i=0; i<text.length(); i++) {
			if(text.charAt(i) == eolChar) {
				String line = text.substring(start, i);
				tab.add(line);
				start = i + 1;
			}
		}
		String line = text.substring(start, i);
		tab.add(line);
		// The width is the widest line plus one horizontal gap on each side.
		int w = gap.getW() * 2, h = 0;
		int max = 0;
		for(i=0; i<tab.getSize(); i++) {
			max = Math.max(max, fm.getWidth((String) tab.get(i)));
		}
		w += max;
		// Each line takes ascent plus descent plus one gap, and one more gap is added at the
		// bottom: with ascent 10, descent 3, gap height 2 and 3 lines, (10+3+2)*3+2 = 47.
		h = (fm.getAscent() + fm.getDescent() + gap.getH()) * tab.getSize() + gap.getH();
		setPrefSize(new Dimension(w, h));
		needPaint();
	}

	public void doParamChange() {
		recount();
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(getBackgroundColor());
		g.fillRect(0, 0, getSize().getW(), getSize().getH());
		g.setFont(font);
		g.setColor(getTextColor());
		FontMetrics fm = getFontMetrics();
		// w and h are the inner area with the gaps removed, x is the widest line, and y is the
		// height of the text block, with gaps only between lines.
		int w = getSize().getW() - 2 * gap.getW();
		int x = 0;
		for(int i=0; i<tab.getSize(); i++) x = Math.max(x, fm.getWidth((String) tab.get(i)));
		int h = getSize().getH() - 2 * gap.getH();
		int y = (fm.getRawHeight() + gap.getH()) * tab.getSize() - gap.getH();
		for(int i=0; i<tab.getSize(); i++) {
			g.drawString((String) tab.get(i),
			    (w - x) * align.getX() / 100 + gap.getW(),
			    (h - y) * align.getY() / 100 + gap.getH()
			    + (fm.getRawHeight() + gap.getH()) * i
			    + fm.getAscent());
		}
	}

	private Color textColor = Win.CONTROL_TEXT_COLOR;

	private Color backgroundColor = Win.CONTROL_AREA_COLOR;

	public Color getBackgroundColor() {return backgroundColor;}
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		needPaint();
	}

	public Color getTextColor() {return textColor;}
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		needPaint();
	}

	protected Param colorParam = null;
	protected Runnable colorChangeProc = new MethodProc(this, "_doColorChange");

	/**
	 * Passing null only detaches the old colour Param. Unlike the text listener, this one is added
	 * at once, whether or not a root is set, and the current value is applied right away.
	 */
	public void setBackgroundColor(Param param) {
		if(colorParam != null) colorParam.removeChangeProc(colorChangeProc);
		colorParam = param;
		if(colorParam != null) colorParam.addChangeProc(colorChangeProc);
		_doColorChange();
	}

	public void _doColorChange() {
		// Null values are ignored, so the last background colour stays; any other value must be a
		// Color.
		if(colorParam != null && colorParam.get() != null) {
			setBackgroundColor((Color) colorParam.get());
		}
	}

	public Rectangle getAbsoluteRectangle() {return super.getAbsoluteRectangle();}
}
