/*
 * Draws the outline segments around the runs of table-flagged cells in a table after its rows are
 * painted. paintAfterKids walks each row's cells and emits vertical segments wherever the
 * table-cell flag flips, plus the right edge of a table cell that ends a row, keeping those x
 * positions as the row's breakpoints. addHorizlines then compares each row's breakpoints with the
 * previous row's to emit horizontal segments at the row's top, and a last call against an empty
 * list closes the bottom. Every segment is a four-value array x1, y1, x2, y2 that paintLines draws
 * in the style given by the outline type.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugPaintServer;
import qline.qtenberg.QtPlugRescalingClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Color;
import qline.scm.Graphics;

public class QtPlugTableOutlinePainter extends QtPlugin implements QtPlugPaintClient, QtPlugRescalingClient {

  public void paint(QtElement e, Graphics g) {
  }

  public void paintAfterKids(QtElement e, Graphics g) {
    // Outline type 0 means no outline, so the method returns before building anything.
    if (e.getParamInt(PARAM_TABLE_OUTLINE_TYPE) == 0) return;
    ReadOnlyArray rows = e.getParamArray(PARAM_KIDS);
    Array lines = new Array();
    Array breakpoints = new Array(), beforepoints = new Array();
    double rowpos = 0, rowheight = 0;
    int i, j;
    for (i=0; i<rows.getSize(); i++) {
      boolean inside = false;
      // A fresh list per row; the previous row's list survives in beforepoints for the horizontal
      // pass.
      breakpoints = new Array();
      ReadOnlyArray cells = ((QtElement) rows.get(i)).getParamArray(PARAM_KIDS);
      rowpos = ((QtElement) rows.get(i)).getParamDouble(PARAM_ABSOLUTE_Y);
      rowheight = ((QtElement) rows.get(i)).getParamDouble(PARAM_HEIGHT);
      for (j=0; j<cells.getSize(); j++) {
        QtElement cell = (QtElement) cells.get(j);
        boolean thiscell = cell.getParamInt(PARAM_CELL_IS_TABLE) == 1;
        // A vertical edge goes where the flag differs from the previous cell's; inside starts
        // false, so the first table cell of a row always gets its left edge.
        if (thiscell && !inside || !thiscell && inside) {
          Array line = new Array();
          line.add(cell.getParamDouble(PARAM_ABSOLUTE_X));
          line.add(rowpos);
          line.add(cell.getParamDouble(PARAM_ABSOLUTE_X));
          line.add(rowpos + rowheight);
          breakpoints.add(cell.getParamDouble(PARAM_ABSOLUTE_X));
          lines.add(line);
        }
        inside = thiscell;
        // A table cell in the last position has no following cell to flip the flag, so its right
        // edge is added here and closes the run.
        if (inside && j == cells.getSize()-1) {
          Array line = new Array();
          line.add(cell.getParamDouble(PARAM_ABSOLUTE_X) + cell.getParamDouble(PARAM_WIDTH));
          line.add(rowpos);
          line.add(cell.getParamDouble(PARAM_ABSOLUTE_X) + cell.getParamDouble(PARAM_WIDTH));
          line.add(rowpos + rowheight);
          breakpoints.add(cell.getParamDouble(PARAM_ABSOLUTE_X) + cell.getParamDouble(PARAM_WIDTH));
          lines.add(line);
        }
      }
      // Horizontal edges on the top of this row, where exactly one of the rows above and this row
      // has a run.
      addHorizlines(lines, beforepoints, breakpoints, rowpos);
      beforepoints = breakpoints;
    }
    // Comparing the last row with an empty list gives the bottom edge of every run in that row;
    // with no rows both lists are empty and nothing is added.
    addHorizlines(lines, beforepoints, new Array(), rowpos + rowheight);
    int type = e.getParamInt(PARAM_TABLE_OUTLINE_TYPE);
    // Type 4 draws type 3 filled bars in the outline color, then type 2 thin white lines over
    // them.
    if (type == 4) {
      paintLines(paintS, g, lines, 3, QtConst.getColor(e.getParamString(PARAM_TABLE_OUTLINE_COLOR)));
      paintLines(paintS, g, lines, 2, Color.WHITE);
    } else {
      paintLines(paintS, g, lines, type, QtConst.getColor(e.getParamString(PARAM_TABLE_OUTLINE_COLOR)));
    }
  }

  public void rescale(QtElement e) {
    paintS.needPaint(e, false);
  }

  /**
   * Merges two ascending breakpoint lists, each pair of points bounding a run; every point
   * consumed toggles its list's inside flag, and once the flags agree again the span just passed
   * lay in exactly one row and becomes a segment. Example: points1 10,30 and points2 20,40 give
   * 10–20 and 30–40; equal lists give nothing.
   */
  public void addHorizlines(Array lines, Array points1, Array points2, double ypos) {
    int i, j;
    boolean inside1 = false, inside2 = false;
    i = j = 0;
    double oldval = -1, next1, next2, val;
    while (i < points1.getSize() || j < points2.getSize()) {
      // 999999 marks an exhausted list so the other list's point is always taken.
      next1 = 999999;
      next2 = 999999;
      val = -1;
      if (i < points1.getSize()) next1 = points1.getDouble(i);
      if (j < points2.getSize()) next2 = points2.getDouble(j);
      if (next1 < next2) {
        i++;
        inside1 = !inside1;
        val = next1;
      } else {
        j++;
        inside2 = !inside2;
        val = next2;
      }
      if (oldval != val && oldval != -1 && inside1 == inside2) {
        Array line = new Array();
        line.add(oldval);
        line.add(ypos);
        line.add(val);
        line.add(ypos);
        lines.add(line);
      }
      oldval = val;
    }
  }

  /**
   * Each entry of lines must hold four doubles in the order x1, y1, x2, y2.
   */
  public static void paintLines(QtPlugPaintServer paints, Graphics g, Array lines, int type, Color c) {
    for (int i=0; i<lines.getSize(); i++) {
      ReadOnlyArray a = lines.getArray(i);
      paintLine(paints, g, a.getDouble(0), a.getDouble(1), a.getDouble(2), a.getDouble(3), type, c);
    }
  }

  static void paintLine(QtPlugPaintServer paintS, Graphics g, double x1, double y1, double x2, double y2, int type, Color c) {
    final double PRZERYWANIE = 0.5;
    g.setColor(c);
    // Dashed style: both coordinates advance by PRZERYWANIE and only every second step is drawn,
    // so a vertical run from 0 to 2 draws 0–0.5 and 1–1.5; the loop relies on x1 <= x2 and y1 <=
    // y2.
    if (type == 1) {
      double x, y, oldx, oldy;
      x = x1;
      y = y1;
      oldx = x;
      oldy = y;
      boolean solid = true;
      while (x < x2 || y < y2) {
        if (x < x2) x = Math.min(x2, x + PRZERYWANIE);
        if (y < y2) y = Math.min(y2, y + PRZERYWANIE);
        if (solid) g.drawLine(paintS.scalePosX(oldx), paintS.scalePosY(oldy), paintS.scalePosX(x), paintS.scalePosY(y));
        solid = !solid;
        oldx = x;
        oldy = y;
      }
      return;
    } else if (type == 2) {
      // Axis-aligned segments become a zero-width or zero-height rectangle.
      if (x1 == x2) {
        g.drawRect(paintS.scalePosX(x1), paintS.scalePosY(y1), 0, paintS.scalePosY(y2) - paintS.scalePosY(y1));
      } else
      if (y1 == y2) {
        g.drawRect(paintS.scalePosX(x1), paintS.scalePosY(y1), paintS.scalePosX(x2) - paintS.scalePosX(x1), 0);
      } else
      g.drawLine(paintS.scalePosX(x1), paintS.scalePosY(y1), paintS.scalePosX(x2), paintS.scalePosY(y2));
    } else if (type == 3) {
      // Bar thickness is a third of the pixels that 0.8 units scale to; if that is 9 pixels,
      // thickness is 3 and the bar extends 4 pixels past each end and side.
      int thickness = paintS.scalePosX(0.8) - paintS.scalePosX(0);
      thickness /= 3;
      g.fillRect(paintS.scalePosX(x1) - 1 - thickness, paintS.scalePosY(y1) - 1 - thickness, paintS.scalePosX(x2) - paintS.scalePosX(x1) + 3 + 2 * thickness, paintS.scalePosY(y2) - paintS.scalePosY(y1) + 3 + 2 * thickness);
    }
  }

  /**
   * The element's bounds in unscaled absolute coordinates.
   */
  protected double getPaintStartX(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_X);
  }

  protected double getPaintStartY(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_Y);
  }

  protected double getPaintStopX(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_X) + e.getParamDouble(PARAM_WIDTH);
  }

  protected double getPaintStopY(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_Y) + e.getParamDouble(PARAM_HEIGHT);
  }



}
