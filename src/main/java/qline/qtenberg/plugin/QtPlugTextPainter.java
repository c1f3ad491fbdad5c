/*
 * Lays out an element's text and paints it. The text is split into words, wrapped into lines that
 * fit the element's box, and each word gets a position from the alignment settings before it is
 * drawn at the text angle. check, _paramsChange and paint all run the same steps in the same
 * order. First evaluatePosition builds the font and the box, then font metrics are fetched for
 * that font and charset, and last evaluateRest converts the metrics and rewraps the text. The
 * wrapped lines and position caches feed paintText. Most helpers read current, so check must have
 * run for the element first.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.print.WinGraphics;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugRescalingClient;
import qline.qtenberg.QtPlugin;
import qline.qvg.QVGLoggerGraphics;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;

public class QtPlugTextPainter extends QtPlugin implements
		QtPlugPaintClient, QtPlugRescalingClient {

	/**
	 * Inset applied at both ends along the text direction: on x for most angles, on y for angles
	 * 90 and 270.
	 */
	public static final int MARGIN = 1;

	public static final int ENLARGE_BONUS = 2;

	public boolean init(ReadOnlyRecord r, String name, QtEngine eng) {
		return super.init(r, name, eng);
	}

	/**
	 * Registers _paramsChange for the parameters that change the layout: alignment, contents,
	 * colour, font, width and height.
	 */
	public Array getChangeProcs() {
		Array a = new Array();
		a.add(new QtPlugMethod(QtConst.PARAM_TEXT_ALIGN, this, "_paramsChange"));
		a.add(new QtPlugMethod(QtConst.PARAM_TEXT_CONTENTS, this,
				"_paramsChange"));
		a.add(new QtPlugMethod(QtConst.PARAM_TEXT_COLOR, this, "_paramsChange"));
		a.add(new QtPlugMethod(QtConst.PARAM_TEXT_FONT, this, "_paramsChange"));
		a.add(new QtPlugMethod(QtConst.PARAM_WIDTH, this, "_paramsChange"));
		a.add(new QtPlugMethod(QtConst.PARAM_HEIGHT, this, "_paramsChange"));

		return a;
	}

	/**
	 * Rescaling rebuilds the layout the same way a parameter change does.
	 */
	public void rescale(QtElement e) {
		_paramsChange(e);
	}
	
	public void activate() {
	}

	protected QtElement current = null;

	protected double posstartx;

	protected double posstarty;

	protected double posstopx;

	protected double posstopy;

	protected double fontHeight;

	protected double fontAscent;

	protected double fontLeading;

	protected double fontDescent;
	
	protected Font f;

	/**
	 * Lays out only when a different element arrives; for the same element it does nothing. That
	 * is why paint and _paramsChange repeat the evaluation steps themselves after calling it, so
	 * that changed parameters take effect.
	 */
	public void check(QtElement e) {
		if (e != current) {
			current = e;
			evaluatePosition(e);
			// --> evaluatePosition calculates f with the highest quality
			fm = paintS.getFontMetrics(f, e
					.getParamInt(QtConst.PARAM_CHARSET));
			evaluateRest(e);
		}
	}

	/**
	 * Metrics for f and the element's charset, in pixels; evaluateRest and the layout code convert
	 * them with pixelsToMM.
	 */
	protected FontMetrics fm = null;

	/**
	 * One Array per wrapped line, each holding that line's token strings; xposCache and yposCache
	 * have the same shape and hold each token's position.
	 */
	protected Array lines;

	protected Array xposCache;

	protected Array yposCache;

	protected double spacesize;

	/**
	 * Text angle in radians; used by the rotate helpers and passed to drawString.
	 */
	protected double theta;

	protected double margin;

	protected Array lineEndTypes;
	
	/**
	 * Lines actually laid out and painted, at most getTotalLines(); also used for vertical
	 * centring.
	 */
	int visiblelines = 0;

	/**
	 * Sets up the box in which the text runs. Example: width 50, height 10, angle 0 gives
	 * posstartx 1, posstopx 48, posstarty 0 and posstopy 10; the same box at angle 90 gives
	 * posstartx 0, posstopx 50, posstarty 1 and posstopy 8.
	 */
	public void evaluatePosition(QtElement e) {
		margin = MARGIN;

		double k = e.getParamInt(QtConst.PARAM_TEXT_ANGLE);
		double margin1 = 0;
		double margin2 = 0;
		if (k == 90 || k == 270)
			margin2 = margin;
		else
			margin1 = margin;

		// Converts degrees to radians, so 90 becomes π/2.
		theta = 2 * Math.PI * e.getParamInt(QtConst.PARAM_TEXT_ANGLE) / 360;
		f = paintS.getScaledFont(Font.create(e
				.getParamString(QtConst.PARAM_TEXT_FONT)));

		posstopx = e.getParamDouble(QtConst.PARAM_WIDTH)
				- 2.0 * margin1;
		posstopy = e.getParamDouble(QtConst.PARAM_HEIGHT)
				- 2.0 * margin2;
		posstartx = margin1;
		posstarty = margin2;
	}

	/**
	 * Always marks the element for repainting, but rebuilds the layout only when TEXT_BEHAVIOR is
	 * 1. The check call makes sure current is e before the steps are repeated.
	 */
	public void _paramsChange(QtElement e) {
		paintS.needPaint(e, false);
		if (e.getParamInt(QtConst.PARAM_TEXT_BEHAVIOR) == 1) {
			check(e);
			evaluatePosition(e);
			// --> evaluatePosition calculates f with the highest quality
			fm = paintS.getFontMetrics(f, e.getParamInt(QtConst.PARAM_CHARSET));
			evaluateRest(e);
		}
	}

	/**
	 * Needs fm set for the current font. It stores the metrics in millimetres and then rewraps the
	 * text, which also refills the position caches.
	 */
	protected void evaluateRest(QtElement e) {
		fontLeading = paintS.pixelsToMM(fm.getLeading());
		fontDescent = paintS.pixelsToMM(fm.getDescent());
		fontAscent = paintS.pixelsToMM(fm.getAscent());
		fontHeight = paintS.pixelsToMM(fm.getHeight());
		cutTextForLines();
	}

	/**
	 * Rebuilds the full layout on every paint, then sets colour and font. The charset is passed on
	 * only for the two graphics types that accept it.
	 */
	public void paint(QtElement e, Graphics g) {
		check(e);
		evaluatePosition(e);
		// --> evaluatePosition calculates f with the highest quality
		fm = paintS.getFontMetrics(f, e.getParamInt(QtConst.PARAM_CHARSET));
		evaluateRest(e);

		g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_TEXT_COLOR)));
		g.setFont(f);
		if (g instanceof QVGLoggerGraphics)
			((QVGLoggerGraphics) g).setCharset(e
					.getParamInt(QtConst.PARAM_CHARSET));
		else if (g instanceof WinGraphics)
			((WinGraphics) g).setCharset(e
					.getParamInt(QtConst.PARAM_CHARSET));

		paintText(g);
	}

	protected double getLineStartX(int linenumber) {
		double k = current.getParamInt(QtConst.PARAM_TEXT_ANGLE);
		double x = posstartx;
		double bonus = 0.0;
		double vbonus = 0.0;
		if (current.getParamInt(QtConst.PARAM_TEXT_VALIGN) == 1) {
			bonus = (posstopy - (double) visiblelines
					* paintS.pixelsToMM(fm.getHeight())) / 2.0;
			vbonus = (posstopx - (double) visiblelines
					* paintS.pixelsToMM(fm.getHeight())) / 2.0;
		}
		double y = bonus + posstarty
				+ paintS.pixelsToMM(fm.getAscent() + linenumber
						* fm.getHeight());
		if (k == 90) {
			x = -vbonus + posstopx
					- paintS.pixelsToMM(fm.getAscent() + linenumber
							* fm.getHeight());
			y = posstarty;
		}
		if (k == 180) {
			x = posstopx;
			y = -bonus + posstopy
					- paintS.pixelsToMM(fm.getAscent() + linenumber
							* fm.getHeight());
		}
		if (k == 270) {
			x = vbonus + posstartx
					+ paintS.pixelsToMM(fm.getAscent() + linenumber
							* fm.getHeight());
			y = posstopy;
		}

		return rotateBackX(x, y);
	}

	/**
	 * Same placement as getLineStartX but returns the y coordinate; the two must be changed
	 * together.
	 */
	protected double getLineStartY(int linenumber) {
		double k = current.getParamInt(QtConst.PARAM_TEXT_ANGLE);
		double x = posstartx;
		double bonus = 0.0;
		double vbonus = 0.0;
		if (current.getParamInt(QtConst.PARAM_TEXT_VALIGN) == 1) {
			bonus = (posstopy - (double) visiblelines
					* paintS.pixelsToMM(fm.getHeight())) / 2.0;
			vbonus = (posstopx - (double) visiblelines
					* paintS.pixelsToMM(fm.getHeight())) / 2.0;
		}
		double y = bonus + posstarty
				+ paintS.pixelsToMM(fm.getAscent() + linenumber
						* fm.getHeight());
		if (k == 90) {
			x = -vbonus + posstopx
					- paintS.pixelsToMM(fm.getAscent() + linenumber
							* fm.getHeight());
			y = posstarty;
		}
		if (k == 180) {
			x = posstopx;
			y = -bonus + posstopy
					- paintS.pixelsToMM(fm.getAscent() + linenumber
							* fm.getHeight());
		}
		if (k == 270) {
			x = vbonus + posstartx
					+ paintS.pixelsToMM(fm.getAscent() + linenumber
							* fm.getHeight());
			y = posstopy;
		}

		return rotateBackY(x, y);
	}

	/**
	 * Room along the text direction. It is the same for every line number: the width at most
	 * angles, the height at 90 and 270.
	 */
	protected double getLineWidth(int linenumber) {
		double k = current.getParamInt(QtConst.PARAM_TEXT_ANGLE);
		double res = posstopx - posstartx;
		if (k == 90 || k == 270)
			res = posstopy - posstarty;
		return res;
	}

	/**
	 * Wraps greedily by token. A newline token closes its line and stays in it. A token that does
	 * not fit starts a new line, unless the line count is already past getTotalLines(); after
	 * that, tokens just pile onto the last line.
	 */
	protected void cutTextForLines() {

		spacesize = paintS.pixelsToMM(fm.getWidth(" "));

		visiblelines = getTotalLines();

		lineEndTypes = new Array();

		lines = new Array();
		String contents = current.getParamString(QtConst.PARAM_TEXT_CONTENTS);

		Array thisline = new Array();
		double spaceLeft = getLineWidth(lines.getSize());
		// Each pass removes one token from contents, so the loop ends once the text is used up;
		// empty contents gives a single empty line.
		while (contents.length() > 0) {
			String wyraz = getWyraz(contents);
			double len = 0.0;

			contents = contents.substring(wyraz.length());
			if (wyraz.equals("\n")) {
				thisline.add(wyraz);
				lines.add(thisline);
				thisline = new Array();
				spaceLeft = getLineWidth(lines.getSize());
				len = 0;
			} else {
				len = paintS.pixelsToMM(fm.getWidth(wyraz));
				// Spaces are tokens as well, so a space may be the one that overflows and then
				// opens the next line.
				if (spaceLeft < len && lines.getSize() <= getTotalLines()) {
					if (thisline.getSize() != 0)
						lines.add(thisline);
					thisline = new Array();
					spaceLeft = getLineWidth(lines.getSize());
					// split a word too long for a line across several lines
					while (spaceLeft < len
							&& lines.getSize() <= getTotalLines()) {
						String zmieszczony = wyraz;
						String reszta = "";
						// Takes the longest prefix whose extension by one more character would
						// overflow, and always at least one character. Example: "abcdef" where
						// "abc" fits and "abcd" does not puts "abc" on the line and carries "def"
						// on. If no prefix overflows, all but the last character is taken.
						for (int i = 1; i < wyraz.length(); i++) {
							zmieszczony = wyraz.substring(0, i);
							reszta = wyraz.substring(i);
							String test = wyraz.substring(0, i + 1);
							if (paintS.pixelsToMM(fm.getWidth(test)) > spaceLeft)
								break;
						}
						thisline.add(zmieszczony);
						wyraz = reszta;
						lines.add(thisline);
						thisline = new Array();
						spaceLeft = getLineWidth(lines.getSize());
						len = paintS.pixelsToMM(fm.getWidth(wyraz));
					}
				}
			}
			// Newline tokens were already added above; this keeps them from being added twice.
			if (!wyraz.equals("\n"))
				thisline.add(wyraz);
			// A newline has len 0, so a fresh line keeps its full width.
			spaceLeft = spaceLeft - len;
		}
		if (lines.getSize() <= getTotalLines())
			lines.add(thisline);

		int needSpace = 0;
		// Drops lines beyond the capacity and records in the element's temp data, under needSpace,
		// that text was cut. Example: a capacity of 0 with empty text adds one line, then
		// truncates to none and sets the flag.
		if (lines.getSize() > getTotalLines()) {
			lines.setSize(getTotalLines());
			needSpace = 1;
		}

		for (int i = 0; i < lines.getSize(); i++) {
			lineEndTypes.add(0);
		}
		visiblelines = Math.min(getTotalLines(), lines.getSize());

		current.getTemp().put("needSpace", needSpace);
		updatexycaches();
	}

	/**
	 * Rotates a point by theta around (posstartx, posstarty). With theta π/2, the point one unit
	 * right of the start maps to one unit below it. The rotateBack variants rotate by -theta.
	 */
	protected double rotateX(double x, double y) {
		return posstartx + Math.cos(theta) * (x - posstartx) - Math.sin(theta)
				* (y - posstarty);
	}

	protected double rotateY(double x, double y) {
		return posstarty + Math.sin(theta) * (x - posstartx) + Math.cos(theta)
				* (y - posstarty);
	}

	protected double rotateBackX(double x, double y) {
		return posstartx + Math.cos(-theta) * (x - posstartx) - Math.sin(-theta)
				* (y - posstarty);
	}

	protected double rotateBackY(double x, double y) {
		return posstarty + Math.sin(-theta) * (x - posstartx) + Math.cos(-theta)
				* (y - posstarty);
	}

	/**
	 * For each line, adds up the token widths (newlines count 0) and marks eol when the line ends
	 * in a newline or is the last one. Each token then gets the line's start y and the start x
	 * plus its offset.
	 */
	protected void updatexycaches() {
		xposCache = new Array();
		yposCache = new Array();

		for (int y = 0; y < lines.getSize(); y++) {
			Array xpos = new Array();
			Array ypos = new Array();
			Array verticalSpacing = new Array();
			double usedspace = 0;
			boolean eol = false;
			for (int x = 0; x < getLineWordsCount(y); x++) {
				String s = getWord(x, y);
				double len = 0.0;
				if (!s.equals("\n"))
					len = paintS.pixelsToMM(fm.getWidth(s));
				usedspace = usedspace + len;
				verticalSpacing.add(len);
			}

			if (getLineWordsCount(y) > 0
					&& getWord(getLineWordsCount(y) - 1, y).equals("\n"))
				eol = true;
			if (y + 1 >= lines.getSize())
				eol = true;

			double lineWidth = getLineWidth(y);
			double linex = getLineStartX(y);
			double liney = getLineStartY(y);
			for (int x = 0; x < getLineWordsCount(y); x++) {
				double yy = liney;
				double xx = linex
						+ getVertPosition(verticalSpacing, usedspace,
								lineWidth, x, y, eol);

				xpos.add(xx);
				ypos.add(yy);

			}
			xposCache.add(xpos);
			yposCache.add(ypos);
		}
	}

	/**
	 * Offset is the sum of the earlier token widths. Style 1 adds the whole slack to align right
	 * and style 2 adds half to centre. Style 3 justifies lines other than eol lines, giving token
	 * x an extra x·slack/(n−1). Example: line width 40, tokens totalling 30, 3 tokens gives the
	 * last token +10, so it ends flush. Any other style leaves the text left-aligned.
	 */
	protected double getVertPosition(Array spacing, double total,
			double linewidth, int x, int y, boolean eol) {
		double res = 0.0;
		int style = current.getParamInt(QtConst.PARAM_TEXT_ALIGN);

		for (int i = 0; i < x; i++)
			res += spacing.getDouble(i);
		if (style == 1)
			res = res + (linewidth - total);
		if (style == 2)
			res = res + (linewidth - total) / 2.0;
		if (style == 3 && spacing.getSize() > 1
				&& !eol) {
			int odjetespacje = 0;
			res = res + x * (linewidth - total)
					/ (spacing.getSize() - 1 - odjetespacje);
		}
		return res;
	}

	protected int getLineWordsCount(int linenumber) {
		return ((Array) lines.get(linenumber)).getSize();
	}

	protected String getWord(int xwyrazu, int ywyrazu) {
		return ((Array) lines.get(ywyrazu)).getString(xwyrazu);
	}

	protected double getPosX(int xwyrazu, int ywyrazu) {
		return ((Array) xposCache.get(ywyrazu)).getDouble(xwyrazu);
	}

	protected double getPosY(int xwyrazu, int ywyrazu) {
		return ((Array) yposCache.get(ywyrazu)).getDouble(xwyrazu);
	}

	/**
	 * Needs c to be non-empty. Returns a lone space, a lone newline, or a run of characters up to
	 * the next space or newline: "ab cd" yields "ab", " ", "cd".
	 */
	private String getWyraz(String c) {
		String res = "";
		do {
			res = res + c.charAt(0);
			if (res.equals(" "))
				return res;
			if (res.equals("\n"))
				return res;
			c = c.substring(1);
		} while (c.length() > 0 && c.charAt(0) != ' ' && c.charAt(0) != '\n');
		return res;
	}

	/**
	 * Adds the element's absolute offset to each cached position, rotates it forward by theta,
	 * scales it to device coordinates and draws the token at the angle. Newline tokens are
	 * skipped.
	 */
	public void paintText(Graphics g) {
		double xdiff = current.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
		double ydiff = current.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
		for (int line = 0; line < visiblelines; line++)
			for (int i = 0; i < getLineWordsCount(line); i++)
				if (!getWord(i, line).equals("\n"))
				g.drawString(getWord(i, line), paintS
						.scalePosX(xdiff + rotateX(getPosX(i, line),
								getPosY(i, line))), paintS.scalePosY(ydiff
						+ rotateY(getPosX(i, line), getPosY(i, line))), theta);
	}

	/**
	 * Capacity in lines, computed in device units: the box height along the line stacking
	 * direction plus 2, minus leading, divided by the line height and truncated. If that gives 0,
	 * 0.3 is added first: res 20, leading 2, height 25 gives 0.72, which becomes 1.02 and so 1
	 * line.
	 */
	protected int getTotalLines() {
		double k = current.getParamInt(QtConst.PARAM_TEXT_ANGLE);
		double res = paintS.scalePosY(posstopy) - paintS.scalePosY(posstarty)
				+ 2;
		if (k == 90 || k == 270)
			res = paintS.scalePosX(posstopx) - paintS.scalePosX(posstartx)
					+ 2;
		int r = (int) ((res - fm.getLeading()) / fm.getHeight());
		if (r == 0)
			r = (int) (0.3 + (res - fm.getLeading()) / fm.getHeight()); // so that there is one line
		return r;
	}

	public void paintAfterKids(QtElement e, Graphics g) {
	}
}
