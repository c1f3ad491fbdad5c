/*
 * Draws small triangle buttons along the top edge of a table element, one at each distinct right
 * edge of its cells, and lets the user drag one to resize the column ending there. The table's
 * kids are lines and the lines' kids are cells; countPoints gathers the edges, and every paint,
 * hit test and push recomputes them. getDistance picks the button under the pointer into
 * overButton, push turns that into pushedButton, the drag start x and the grabbed cell contents,
 * and mouseDrag resizes those contents. setHighlight and push record the button count, so
 * highlight colours are applied only while the edge list still has that size.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugButtonClient;
import qline.qtenberg.QtPlugHighlightpaintClient;
import qline.qtenberg.QtPlugLayoutClient;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;

public class QtPlugTableColumnsButton extends QtPlugin implements QtPlugButtonClient, QtPlugOverpaintClient, QtPlugHighlightpaintClient, QtPlugLayoutClient {
	/**
	 * startdiffx is the x of the pushed edge when the drag began.
	 */
	protected double startdiffx, startdiffy;
	protected QtElement pushedElement;
	protected QtElement highlightElement;
	protected int pushedButton, highlightButton;
	protected int overButton;
	/**
	 * First kid of each cell whose right edge matched the pushed edge; null until the first push.
	 */
	protected Array grabbedElements;
	/**
	 * Edge count recorded at highlight or push, compared in doPaint before button indices are used
	 * for colouring.
	 */
	protected int buttonsArraySize;

	@Override
	public boolean countPrefHeight(QtElement e) {
		return true;
	}

	@Override
	public boolean checkPrefHeight(QtElement e) {
		return true;
	}

	@Override
	public boolean countPrefWidth(QtElement e) {
		return true;
	}

	@Override
	public boolean checkPrefWidth(QtElement e) {
		return true;
	}

	@Override
	public void doLayout(QtElement e) {
		needPaint(e);
	}

	/**
	 * Returns each cell's absolute right edge (x plus width) across all lines, without duplicates,
	 * in the order first met; e.g. cells spanning 10-30 and 30-50 in two lines give [30, 50].
	 */
	public Array countPoints(QtElement e) {
		Array res = new Array();
		ReadOnlyArray lines = e.getParamArray(QtConst.PARAM_KIDS);
		for (int i = 0; i < lines.getSize(); i++) {
			QtElement line = (QtElement) lines.get(i);
			ReadOnlyArray kids = line.getParamArray(QtConst.PARAM_KIDS);
			for (int j = 0; j < kids.getSize(); j++) {
				QtElement kid = (QtElement) kids.get(j);
				double absx = kid.getParamDouble(QtConst.PARAM_ABSOLUTE_X) + kid.getParamDouble(QtConst.PARAM_WIDTH);
				if (res.find(new Double(absx)) == -1)
					res.add(absx);
			}
		}
		return res;
	}

	public Array getPointsArray(QtElement e) {
		return countPoints(e);
	}

	public void doPaint(QtElement e, Graphics g, boolean drawVals) {
		Array points = getPointsArray(e);
		double y = e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
		for (int i = 0; i < points.getSize(); i++) {
			double x = points.getDouble(i);
			g.setColor(QtConst.COLOR_BUTTON);
			int mod = 0;
			if (points.getSize() == buttonsArraySize) {
				if ((highlightElement == e) && (i + mod == highlightButton))
					g.setColor(QtConst.COLOR_BUTTON_HIGHLIGHT);
				if ((pushedElement == e) && (pushedButton == i + mod))
					g.setColor(QtConst.COLOR_BUTTON_HIGHLIGHT);
			}
			// Shown width is the gap to the previous edge, or to the table's left x for the first
			// edge; with table x 10 and edges [30, 50] both are 20.
			double columnwidth = x - e.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
			if (i > 0)
				columnwidth = x - points.getDouble(i - 1);
			drawPoint(g, x, y, columnwidth, drawVals);
		}
	}

	public void drawPoint(Graphics g, double xx, double yy, double columnwidth, boolean drawVals) {
		// Draws a triangle with its tip on the edge at the table's top and a 4-pixel base 5 pixels
		// above, then the width label 3 pixels above the tip.
		int x = paintS.scalePosX(xx);
		int y = paintS.scalePosY(yy);
		g.drawLine(x, y, x - 2, y - 5);
		g.drawLine(x, y, x + 2, y - 5);
		g.drawLine(x - 2, y - 5, x + 2, y - 5);
		g.setColor(QtConst.COLOR_TEXT_OVERPAINT);
		g.setFont(QtConst.FONT_OVERPAINT);
		if (drawVals)
			g.drawString("" + columnwidth, x, y - 3);
	}

	// ---------- pluggins paint
	@Override
	public void overpaint(QtElement e, Graphics g) {
		doPaint(e, g, false);
	}

	// ---------- highlight paint
	@Override
	public void highlightpaint(QtElement e, Graphics g) {
		// Widths are labelled only on the element currently highlighted.
		doPaint(e, g, highlightElement == e);
	}

	// ---------- highlight
	@Override
	public void setHighlight(QtElement e, boolean h) {
		if (h) {
			highlightElement = e;
			highlightButton = overButton;
			buttonsArraySize = getPointsArray(e).getSize();
		} else {
			highlightElement = null;
			highlightButton = -1;
		}
		needPaint(e);
	}

	// ---------- buttons
	@Override
	public int getCursor(QtElement e) {
		return 11;
	}

	@Override
	public double getDistance(QtElement e, double x, double y) {
		// Outside the click tolerance vertically, the raw vertical distance is returned and
		// overButton keeps its old value.
		double py = (e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y));
		double disty = Math.abs(y - py);
		double min = buttonS.getClickTolerance();
		if (disty > min)
			return disty;
		Array points = getPointsArray(e);
		overButton = 0;
		int found = -1;
		for (int i = 0; i < points.getSize(); i++) {
			double px = points.getDouble(i);
			double distx = Math.abs(x - px);
			// Keeps the closest edge within tolerance, narrowing min as it goes.
			if (distx < min) {
				found = i;
				min = distx;
			}
		}
		if (found == -1)
			return buttonS.getClickTolerance() * 8; // so it won't get pushed
													// when too far
		overButton = found;
		// A hit returns a quarter of the combined distance; e.g. 0.4 horizontally and 0.3
		// vertically give 0.5 / 4 = 0.125.
		return Math.sqrt(min * min + disty * disty) / 4;
	}

	@Override
	public void push(QtElement e, double x, double y) {
		getDistance(e, x, y); // updates overButton
		if (overButton == -1)
			return;
		pushedButton = overButton;

		Array points = getPointsArray(e);
		startdiffx = points.getDouble(pushedButton);

		grabbedElements = new Array();
		ReadOnlyArray lines = e.getParamArray(QtConst.PARAM_KIDS);
		for (int i = 0; i < lines.getSize(); i++) { // <lines>
			QtElement line = (QtElement) lines.get(i);
			ReadOnlyArray cells = line.getParamArray(QtConst.PARAM_KIDS);
			for (int j = 0; j < cells.getSize(); j++) { // <cells>
				QtElement cell = (QtElement) cells.get(j);
				double val = cell.getParamDouble(QtConst.PARAM_ABSOLUTE_X) + cell.getParamDouble(QtConst.PARAM_WIDTH);
				// Exact double equality with the edge from getPointsArray; both come from the same
				// x plus width sum, so each cell ending on the pushed edge is grabbed.
				if (val == startdiffx) {
					ReadOnlyArray kids = cell.getParamArray(QtConst.PARAM_KIDS);
					// Only the first kid of the cell is grabbed, and mouseDrag resizes that kid
					// rather than the cell.
					grabbedElements.add(kids.get(0));
				}
			} // </cells>
		} // </lines>

		buttonsArraySize = points.getSize();
		needPaint(e);
	}

	/**
	 * The repaint area spans the table's width from 5 pixels above its top edge down to that edge,
	 * which covers the triangles drawn by drawPoint.
	 */
	public void needPaint(QtElement e) {
		// odrysowywanie:
		paintS.needPaint(e, e.getParamDouble(QtConst.PARAM_ABSOLUTE_X), e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y) - paintS.pixelsToMM(5), e.getParamDouble(QtConst.PARAM_ABSOLUTE_X) + e.getParamDouble(QtConst.PARAM_WIDTH), e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)); // NOI18N
	}

	@Override
	public void release(QtElement e) {
		pushedButton = -1;
		paintS.needPaint(e, false);
	}

	@Override
	public void mouseDrag(QtElement e, double startx, double starty, double posx, double posy) {
		// Target edge is the pushed edge moved by the drag offset; e.g. edge 50 dragged from 100
		// to 110 gives 60, so a grabbed element at x 30 gets width 30, and one lying past the
		// target gets 0.
		double requiredPos = startdiffx + posx - startx;
		if (grabbedElements == null)
			return;
		for (int i = 0; i < grabbedElements.getSize(); i++) {
			QtElement grabbed = (QtElement) grabbedElements.get(i);
			double x = grabbed.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
			double needed = requiredPos - x;
			if (needed < 0)
				needed = 0;
			layoutS.setClosestWidth(grabbed, needed);
		}
	}

}
