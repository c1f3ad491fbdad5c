/*
 * Lays out and paints a table element as a grid of child cell views. countWidth turns each cell's
 * minimum and maximum widths into per-column bounds. layout then picks column widths for the
 * offered width, lays out each cell to its span, derives row heights and caches every cell
 * rectangle. Painting, hit testing, page breaking and marking read those cached rectangles, so
 * layout must run after countWidth and before them.
 */
package qline.html;

import qline.basics.Array;
import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;

public class TableView extends View {
  private TableElement table;
  private int minWidth;
  private int maxWidth;
  private int height;

  private int []colWidth;
  private int []colMinWidth;
  private int []colMaxWidth;
  private int []rowHeight;
  private Rectangle []cellRectangle;

  private Array cellView = new Array();
  private ColorScheme3d borderColorScheme;

  /**
   * Spacing, padding and border as scaled by setScaleFactor; the org values are the table's parsed
   * attributes.
   */
  private int pad;
  private int spa;
  private int brd;

  private int orgPad;
  private int orgSpa;
  private int orgBrd;

  /**
   * Horizontal shift for centre or right alignment, set by layout and added to the cell rectangles
   * and the outer frame.
   */
  private int fAlignDx;

  public TableView(View parent, TableElement table) {
    super(parent);
    this.table = table;
    for (int i = 0; i < table.getCount(); i++) {
      cellView.add(createView(this, table.getElement(i)));
    }
    orgPad = table.getCellPadding();
    orgSpa = table.getCellSpacing();
    orgBrd = table.getBorderSize();
    colMaxWidth = new int[table.getSize().getW()];
    colMinWidth = new int[table.getSize().getW()];
    colWidth = new int[table.getSize().getW()];
    rowHeight = new int[table.getSize().getH()];
    cellRectangle = new Rectangle[table.getCount()];
  }

  /**
   * Items are numbered in cell order, so a hit on item 2 of a cell that follows cells of 5 and 3
   * items returns 10; -1 means no cell reported a hit.
   */
  public int getItemIndexAt(Point point) {
    int count = 0;
    for (int i = 0; i < table.getCount(); i++) {
      Rectangle rect = cellRectangle[i];
      View view = (View)cellView.get(i);
      if (rect.contains(point)) {
        int result = view.getItemIndexAt(point.translate(-rect.getX(), -rect.getY()));
        if (result != -1) {
          return count + result;
        }
      }
      count += table.getElement(i).getItemCount();
    }
    return -1;
  }

  public void countWidth() {
    TableLayout tlMin = new TableLayout();
    TableLayout tlMax = new TableLayout();
    for (int i = 0; i < table.getCount(); i++) {
      View view = (View)cellView.get(i);
      view.countWidth();
      Rectangle rect = table.getRectangle(i);
      int x1 = rect.getX();
      int x2 = rect.getX2();
      int minWid = view.getMinWidth();
      int prefWidth = table.getPrefWidth(i);
      // A negative preferred width is a fixed width before scaling, so -120 at scale 0.5 raises
      // the cell minimum to at least 60.
      if (prefWidth < 0) {
        minWid = Math.max(minWid, (int)(-prefWidth * scaleFactor));
      }
      minWid += spa + 2 * pad;
      // Cells are added by their first and last column, and countLayout yields one width per
      // column.
      tlMin.add(x1, x2, minWid);
      tlMax.add(x1, x2, view.getMaxWidth() + spa + 2 * pad);
    }
    colMinWidth = tlMin.countLayout();
    colMaxWidth = tlMax.countLayout();

    minWidth = 0;
    maxWidth = 0;
    for (int i = 0; i < table.getSize().getW(); i++) {
      minWidth += colMinWidth[i];
      maxWidth += colMaxWidth[i];
    }
    // One extra spacing closes the last column, and the border sits on both sides.
    maxWidth += spa + 2 * brd;
    minWidth += spa + 2 * brd;
  }

  public int getMinWidth() {
    return minWidth;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public void layout(int width) {
    int orgWidth = width;
    width--;
    if (width > minWidth) {
      TableLayout tlW = new TableLayout();
      for (int i = 0; i < colMinWidth.length; i++) {
        tlW.add(i, i, colMinWidth[i]);
      }
      for (int i = 0; i < table.getCount(); i++) {
        int prefWidth = table.getPrefWidth(i);
        // A positive preferred width is a percentage of the reduced width, so 50 with width 600
        // asks for 300 pixels plus spacing and paddings.
        if (prefWidth > 0) {
          int w = (prefWidth * width / 100);
          Rectangle r = table.getRectangle(i);
          tlW.add(r.getX(), r.getX2(), w + spa + 2 * pad);
        }
      }
      colWidth = tlW.countLayout();
      int w = 0;
      for (int i = 0; i < colWidth.length; i++) {
        w += colWidth[i];
      }
      w += spa + 2 * brd;
      if (w > width) {
        // Over budget, each column keeps its minimum plus the share q of its extra: minWidth 200,
        // w 800 and width 500 give q 0.5, so a column of 100 and 400 becomes 250.
        double q = (double)(width - minWidth) / (w - minWidth);
        for (int i = 0; i < colWidth.length; i++) {
          colWidth[i] = colMinWidth[i] + (int)((colWidth[i] - colMinWidth[i]) * q);
        }
      } else {
        // With room left, columns grow toward what the cells' maximum widths need, and are scaled
        // back the same way if that overshoots.
        tlW = new TableLayout();
        for (int i = 0; i < colWidth.length; i++) {
          tlW.add(i, i, colWidth[i]);
        }
        for (int i = 0; i < table.getCount(); i++) {
          int mw = ((View)cellView.get(i)).getMaxWidth();
          Rectangle r = table.getRectangle(i);
          tlW.add(r.getX(), r.getX2(), mw + spa + 2 * pad);
        }
        int[] newColWidth = tlW.countLayout();
        int w2 = 0;
        for (int i = 0; i < newColWidth.length; i++) {
          w2 += newColWidth[i];
        }
        w2 += spa + 2 * brd;
        if (w2 > width) {
          double q = (double)(width - w) / (w2 - w);
          for (int i = 0; i < newColWidth.length; i++) {
            newColWidth[i] = colWidth[i] + (int)((newColWidth[i] - colWidth[i]) * q);
          }
        }
        colWidth = newColWidth;
      }
    } else {
      // w pelni ciasny layout
      System.arraycopy(colMinWidth, 0, colWidth, 0, colMinWidth.length);
      width = minWidth;
    }
    width = 0;
    for (int i = 0; i < colWidth.length; i++) {
      width += colWidth[i];
    }
    width += spa + 2 * brd;
    this.width = width;

    TableLayout tl = new TableLayout();
    for (int i = 0; i < table.getCount(); i++) {
      View view = (View)cellView.get(i);
      Rectangle rect = table.getRectangle(i);
      int x1 = rect.getX();
      int x2 = rect.getX2();
      int wid = 0;
      for (int j = x1; j <= x2; j++) {
        wid += colWidth[j];
      }
      // Each cell gets its spanned width less spacing and paddings, and its height plus those
      // amounts sets the rows as widths set the columns.
      view.layout(wid - (spa + 2 * pad));
      tl.add(rect.getY(), rect.getY2(), view.getHeight() + spa + 2 * pad);
    }
    rowHeight = tl.countLayout();
    height = 0;
    for (int i = 0; i < rowHeight.length; i++) {
      height += rowHeight[i];
    }
    height += spa + brd * 2;
    fAlignDx = 0;
    // Codes 3 and 2 are the centre and right values from TableParser; the shift uses the unreduced
    // width, so a table 400 wide centred in 600 shifts by 100.
    if (table.getAlign() == 3) {
      fAlignDx = (orgWidth - width) >> 1;
    } else if (table.getAlign() == 2) {
      fAlignDx = orgWidth - width;
    }
    for (int i = 0; i < table.getCount(); i++) {
      View view = (View)cellView.get(i);
      Rectangle rect = getCellRectangle(i);
      cellRectangle[i] = rect.translate(fAlignDx, 0);
    }
  }

  public int getHeight() {
    return height;
  }

  public void paint(Graphics g, int markBeg, int markEnd) {
    g.setColor(new Color(table.getBgColor()));
    if (!root.isPrinting()) {
      borderColorScheme = new ColorScheme3d(Color.LIGHT_GRAY, 50);
    } else {
      borderColorScheme = new ColorScheme3d(Color.BLACK, 0);
    }

    Rectangle clip = g.getClipBounds();
    // Cells paint into a copy translated to their origin, while frames are drawn on the original
    // in table coordinates.
    Graphics g2 = g.create();
    g.getClip();

    for (int i = 0; i < table.getCount(); i++) {
      View view = (View)cellView.get(i);
      Rectangle rect = cellRectangle[i];
      if (clip.isIntersected(rect)) {
        int x = rect.getX();
        int y = rect.getY();
        int w = rect.getW();
        int h = rect.getH();

        g2.translate(x, y);
        view.paint(g2, markBeg, markEnd);
        g2.translate(-x, -y);
        if (brd > 0) {
          Graph3d.draw3dFrame(g, x - pad, y - pad, w + 2 * pad, h + 2 * pad, Graph3d.LOWERED_TOOLBAR, borderColorScheme);
        }
      }
      int count = table.getElement(i).getItemCount();
      // Mark bounds move past this cell's items even when it was not painted, so later cells stay
      // aligned with the shared numbering.
      markBeg -= count;
      markEnd -= count;
    }
    g2.dispose();
    // The outer border is brd nested frames, each one pixel further in.
    for (int i = 0; i < brd; i++) {
      Graph3d.draw3dFrame(g, fAlignDx + i, i, width - i - i, height - i - i, Graph3d.RAISED_TOOLBAR, borderColorScheme);
    }
  }

  /**
   * Sums the sizes before and across the cell's span, then moves inside the border, the leading
   * spacing and the padding; the alignment shift is added later by layout.
   */
  private Rectangle getCellRectangle(int index) {
    Rectangle rect = table.getRectangle(index);
    int x1 = rect.getX();
    int x2 = rect.getX2();

    int x = 0;
    for (int j = 0; j < x1; j++) {
      x += colWidth[j];
    }
    int w = 0;
    for (int j = x1; j <= x2; j++) {
      w += colWidth[j];
    }

    int y1 = rect.getY();
    int y2 = rect.getY2();

    int y = 0;
    for (int j = 0; j < y1; j++) {
      y += rowHeight[j];
    }
    int h = 0;
    for (int j = y1; j <= y2; j++) {
      h += rowHeight[j];
    }
    x += brd + spa + pad;
    w -= spa + 2 * pad;

    y += brd + spa + pad;
    h -= spa + 2 * pad;
    return new Rectangle(x, y, w, h);
  }

  /**
   * Searches a window of 30 scaled pixels above y: a cell crossing it may move the break up, and
   * all cells are then checked again. If the break reaches the window's top, y is kept.
   */
  public int findPageBreak(int y) {
    int size = (int)(30 * scaleFactor);
    int newY = y;
    boolean ok = false;
    while (!ok && newY > y - size) {
      ok = true;
      for (int i = 0; i < cellRectangle.length; i++) {
        Rectangle rect = cellRectangle[i];
        int y1 = rect.getY();
        int y2 = rect.getY2();
        if (y2 >= newY - size && y1 <= newY) {
          int yy = ((View)cellView.get(i)).findPageBreak(newY - y1) + y1;
          if (yy != newY) {
            newY = yy;
            ok = false;
            break;
          }
        }
      }
    }
    if (newY <= y - size) {
      return y;
    } else {
      return newY;
    }
  }

  public void setScaleFactor(double scale) {
    super.setScaleFactor(scale);
    for (int i = 0; i < cellView.getSize(); i++) {
      ((View)cellView.get(i)).setScaleFactor(scale);
    }
    spa = (int)(orgSpa * scale);
    pad = (int)(orgPad * scale);
    brd = (int)(orgBrd * scale);
    // A nonzero attribute never scales down to zero.
    if (orgBrd > 0 && brd == 0) {
      brd = 1;
    }
    if (orgPad > 0 && pad == 0) {
      pad = 1;
    }
    if (orgSpa > 0 && spa == 0) {
      spa = 1;
    }
    // One pixel is always added, so pad is at least 1 even without a padding attribute; orgPad 3
    // at scale 0.5 gives 2.
    pad++;
  }

  public void setSpecialOption(int opt, boolean on) {
    super.setSpecialOption(opt, on);
    for (int i = 0; i < cellView.getSize(); i++) {
      ((View)cellView.get(i)).setSpecialOption(opt, on);
    }
  }

  public Rectangle getMarkedArea(int markBeg, int markEnd) {
    Rectangle result = null;
    for (int i = 0; i < table.getCount(); i++) {
      Rectangle rect = cellRectangle[i];
      View view = (View)cellView.get(i);
      Rectangle area = view.getMarkedArea(markBeg, markEnd);
      if (area != null) {
        // Areas move from cell to table coordinates; the result stays null if no cell returns one.
        result = Rectangle.getUnion(result, area.translate(rect.getX(), rect.getY()));
      }
      int count = table.getElement(i).getItemCount();
      markBeg -= count;
      markEnd -= count;
    }
    return result;
  }

  public void setFontCache(FontCache fc) {
    super.setFontCache(fc);
    for (int i = 0; i < cellView.getSize(); i++) {
      ((View)cellView.get(i)).setFontCache(fc);
    }
  }

}
