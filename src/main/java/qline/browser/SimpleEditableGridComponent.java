/*
 * Paints a browser grid whose cells show whether they can be edited, and can also draw rows with
 * several lines of text. Columns that are not editable in modify mode get a grey background, and
 * on the current row only the current table column is framed. With growableRows off, painting
 * falls through to the superclass. With it on, paint reads per-row heights and per-cell line-break
 * offsets from the GridLayoutSimpleEditable and passes each row's breaks to paintRow. setGrid must
 * run before painting, since it loads the record-edit definition the cell colours depend on.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.ReadOnlyArray;
import qline.browser.properties.ColumnInfo;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.recordedit.RecordEditWindow;

public class SimpleEditableGridComponent extends SimpleGridComponent {

    /**
     * When true, rows take their height from the layout's row heights and cell text is split at
     * the break offsets.
     */
    protected boolean growableRows;
    public final static Color COLOR_READONLY = new Color(210, 210, 210);
    protected RecordEditTabDefBlock recEdTabDef;

    public void setGrowableRows(boolean growableRows) {
        this.growableRows = growableRows;
    }

    @Override
    public void setGrid(Grid g) {
        super.setGrid(g);
        // The record-edit definition is loaded once per grid assignment and is queried for every
        // cell painted.
        recEdTabDef = this.propertiesManager.getBrowserTabDefBlock().getRecordEditBlock(Application.app.getConfigHolder());
    }

    /**
     * When the cell belongs to the current table column, it is painted as neither current nor
     * selected, which drops selection shading. A double frame is then drawn, at (x, y, w-2, h-1)
     * and one pixel inside it, at (x+1, y+1, w-4, h-3).
     */
    protected void paintCell(Graphics g, int x, int y, int w, int h, boolean current, boolean selected, Color background, BrowserLine line, boolean currentTableColumn) {
        if (!currentTableColumn) {
            super.paintCell(g, x, y, w, h, current, selected, background, line);
        } else {
            super.paintCell(g, x, y, w, h, false, false, background, line);
            g.setColor(Win.MARK_AREA_COLOR);
            g.drawRect(x, y, w - 2, h - 1);
            g.drawRect(x + 1, y + 1, w - 4, h - 3);
        }
    }

    @Override
    protected void paintRow(Graphics g, int x, int y, int width, int h, BrowserLine line, boolean current, Rectangle clip) {
        // The fixed-height path passes null breaks, which are read only when growableRows is true.
        paintRow(g, x, y, width, h, line, current, clip, null);
    }

    protected void paintRow(Graphics g, int x, int y, int width, int h, BrowserLine line, boolean current, Rectangle clip, ReadOnlyArray breaks) {
        long id = line.getId();
        // The XOR makes a row count as selected when exactly one holds: it carries a selection
        // mark, or the selection is inverted for its id. A marked row under an inverted selection
        // therefore shows as unselected.
        boolean selected = (line.getSelected() != null) ^ grid.getBrowser().getTableSource().
                getSelectionManager().isSelectionInvert(id);

        ReadOnlyArray arr = line.getVisible();
        // The cast requires the grid's layout to be GridLayoutSimpleEditable, and
        // currentTableColumn is a visible-column index compared with i below.
        int currentTableColumn = ((GridLayoutSimpleEditable) grid.getGridLayout()).currentTableColumn;
        for (int i = 0; i < propertiesManager.getLayout().getVisibleColumnsCount(); i++) {

            ColumnInfo ci = propertiesManager.getLayout().getVisibleColumnInfo(i);
            int fontAscent = grid.fontAscent;
            int fontHeight = grid.fontHeight;
            // The cell width is visible length times unit width plus 3; for example, 10 units of 7
            // px give 73 px.
            int w = ci.getVisibleLength() * grid.unit.getW() + 3;
            // Cells outside the clip are skipped, but x still advances at the bottom of the loop,
            // so later columns stay in place.
            if (clip.isIntersected(new Rectangle(x,y,w,h))) {
                Color background = ci.getBackgroundColor();

                // Every visible column id must have a visible element in recEdTabDef. Editability
                // is tested for mode RecordEditWindow.EDIT_STATUS_MODIFY.
                if (recEdTabDef.getVisibleElement(ci.getId()).isEditable(RecordEditWindow.EDIT_STATUS_MODIFY) == false) {
                    background = COLOR_READONLY;
                }

                // Only the cell where the row is current and i equals currentTableColumn gets the
                // frame.
                paintCell(g, x, y, w, h, current, selected, background, line, currentTableColumn==i && current);

                g.setColor(foreground);

                g.setFont(ci.getFont());

                // Each column's own font metrics replace the grid-wide ones set at the top of the
                // loop.
                fontAscent = ci.getFontAscent();
                fontHeight = ci.getFontMetrics().getHeight();

                if (!current) {
                    g.setColor(line.getLineColor());
                }

                if (growableRows) {
                    int yy = y;
                    String s = (String)arr.get(i);
                    // Each entry in breaks holds the start offsets of the visual lines in that
                    // cell's text. For example, "abcdef" with offsets [0, 3] draws "abc" and then
                    // "def".
                    ReadOnlyArray cellBreaks = (ReadOnlyArray) breaks.get(i);
                    int ile_wierszy = cellBreaks.getSize();
                    for (int ii = 0; ii < ile_wierszy; ii++) {
                        String t;
                        if (ii < ile_wierszy - 1) {
                            t = s.substring(cellBreaks.getInt(ii), cellBreaks.getInt(ii + 1));
                        } else {
                            // The last piece runs from its offset to the end of the string.
                            t = s.substring(cellBreaks.getInt(ii));
                        }

                        // Newlines are shown as '«' so a line break inside a piece stays visible
                        // on one drawn line.
                        t = t.replace('\n', '«');

                        if (ci.isRightAlign()) {
                            int len = ci.getFontMetrics().getWidth(t);
                            // Text wider than the cell falls back to left alignment. Otherwise it
                            // ends 3 px from the right edge: with w=73 and len=50 it starts at
                            // x+20.
                            if (len > w - 3) {
                                g.drawString(t, x + 3, yy + fontAscent);
                            } else {
                                g.drawString(t, x + (w - len) - 3, yy + fontAscent);
                            }
                        } else {
                            g.drawString(t, x + 3, yy + fontAscent);
                        }

                        // Each visual line moves down by the column font's height, starting from
                        // the row's top.
                        yy += fontHeight;
                    }
                } else if (ci.isRightAlign()) {
                    int len = ci.getFontMetrics().getWidth((String) arr.get(i));
                    if (len > w - 3) {
                        g.drawString((String) arr.get(i), x + 3, y + fontAscent);
                    } else {
                        g.drawString((String) arr.get(i), x + (w - len) - 3, y + fontAscent);
                    }
                } else {
                    g.drawString((String) arr.get(i), x + 3, y + fontAscent);
                }
            }

            x += w;
        }
    }


    
    @Override
    public Point getAbsolutePosition() {
        return super.getAbsolutePosition();
    }

    @Override
    public void paint(Graphics g) {
      // Fixed-height rows use the inherited painter unchanged.
      if ( !growableRows ) {
          super.paint(g);
          return;
      }

        // This calls Canvas.paint directly, skipping SimpleGridComponent.paint, which would draw
        // fixed-height rows on top.
        callPaintMethodInheritedFromCanvas(g);
        int columnNo = 0;
        int absoluteRowNo = 0;
        int x = 0;
        Dimension size = getSize();
        Rectangle clip = g.getClipBounds();

        int colWidth = grid.getGridLayout().getColumnWidth();
        int colCount = grid.getGridLayout().getColumnCount();

        // Both arrays are indexed by absoluteRowNo, which counts rows across all layout columns,
        // not within one.
        ReadOnlyArray rowHeights = ((GridLayoutSimpleEditable)grid.getGridLayout()).getRowHeights();
        ReadOnlyArray breakArrays = ((GridLayoutSimpleEditable)grid.getGridLayout()).getBreakArrays();
        g.setFont(grid.font);

        if (colCount == 0) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, size.getW(), size.getH());
        }
        while (x < size.getW() && columnNo < colCount) {
            int rowNo = 0;
            int rowCount = grid.getGridLayout().getRowCount(columnNo);
            int y = 0;
            x = columnNo * colWidth;

            while (y < size.getH() && rowNo < rowCount) {
                int rowh = rowHeights.getInt(absoluteRowNo);
                BrowserLine line = grid.getGridLayout().getRow(columnNo, rowNo);

                // A row is painted only if its rectangle, sized with its own height, meets the
                // clip area.
                if (clip.isIntersected(new Rectangle(x, y, colWidth, rowh))) {
                     paintRow(g, x, y, colWidth, rowh, line, absoluteRowNo == grid.getGridLayout().getCurrentLine(), clip, (ReadOnlyArray) breakArrays.get(absoluteRowNo));
                }
                // The extra pixel leaves a gap between rows, where paintCell draws the grid line
                // one pixel above each cell.
                y += rowh + 1;
                rowNo++;
                absoluteRowNo++;
            }

            // The space below a layout column's last row is filled with the background colour.
            g.setColor(backgroundColor);
            g.fillRect(x, y, colWidth, size.getH() - y);
            columnNo++;
        }


        // The area to the right of the last painted column is cleared in the colour set most
        // recently above.
        x = columnNo * colWidth;
        if (x < size.getW()) {
            g.fillRect(x, 0, size.getW() - x, size.getH());
        }
        
    }
}
