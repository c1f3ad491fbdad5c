/*
 * Paints browser rows as a grid of fixed-height lines, placed in one or more layout columns side
 * by side, with each row split into its visible table columns. The Grid supplies the layout,
 * fonts, unit width and metrics, so setGrid must be called before any paint. paint walks layout
 * columns and their rows and calls paintRow for each row that meets the clip. paintRow calls
 * paintCell for each table column and then draws the text. The foreground field carries the line
 * colour from paintCell to the text drawing that follows.
 */
package qline.browser;

import qline.basics.ReadOnlyArray;
import qline.browser.properties.BrowserPropertiesManager;
import qline.browser.properties.ColumnInfo;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.Win;

public class SimpleGridComponent extends Canvas implements GridComponent {

    protected Grid grid;
    protected BrowserPropertiesManager propertiesManager;
    /**
     * This is written by paintCell and read right after it in paintRow, so it is valid only within
     * one cell's painting.
     */
    protected Color foreground;

    public Component getComponent() {
        return this;
    }

    public Dimension getViewSize() {
        return super.getSize();
    }

    public void resize(Dimension d) {
        // Resizing only records a preferred size; the actual size comes from the container's
        // layout.
        setPrefSize(d);
    }

    public void setGrid(Grid g) {
        grid = g;
        propertiesManager = g.getPropertiesManager();
    }

    public void _needPrefSize() {
        needPrefSize();
    }

    public void repaint() {
        needPaint();
    }

    public void repaint(Rectangle r) {
        needPaint(r);
    }

    protected void doCountPrefSize() {
        // The preferred size is computed by the grid's layout, not by this canvas.
        grid.getGridLayout().doCountPrefSize();
    }
    protected Color backgroundColor = Win.WINDOW_AREA_COLOR;

    public void setBackGroundColor(Color c) {
        backgroundColor = c;
        needPaint();
    }

    /**
     * The background is chosen in priority order: the line's own colour, then the colour passed
     * in, then the component background. A selected cell with its own colour is darkened; one
     * without gets the plain selection colour.
     */
    protected void paintCell(Graphics g, int x, int y, int w, int h, boolean current, boolean selected,
            Color background, BrowserLine line) {
        boolean mycolor = background != null;

        if (!mycolor) {
            background = backgroundColor;
        }

        if (line.getBackGroundColor() != null) {
            background = line.getBackGroundColor();
        }
        foreground = line.getLineColor();
        if (selected) {
            if (mycolor) {
                // A bitwise AND of the two RGB values can only keep or lower each channel, so the
                // cell's own hue stays visible under the selection tint.
                background = new Color(background.getJavaColor().getRGB() &
                        Grid.SELECTED_AREA_COLOR.mixWith(Win.MARK_AREA_COLOR,33).getJavaColor().getRGB());
            } else {
                background = Grid.SELECTED_AREA_COLOR;
            }
            foreground = line.getLineColor();
        }

        g.setColor(Win.CONTROL_AREA_COLOR);
        // The grid line is drawn one pixel above and left of the cell, inside the gap left between
        // rows.
        g.drawRect(x - 1, y - 1, w, h + 1);

        g.setColor(background);
        // The fill stops one pixel short of the cell width, leaving a separator column.
        g.fillRect(x, y, w - 1, h);
    }

    protected void paintRow(Graphics g, int x, int y, int width, int h, BrowserLine line, boolean current, Rectangle clip) {
        long id = line.getId();
        boolean selected = (line.getSelected() != null) ^ grid.getBrowser().getTableSource()
                .getSelectionManager().isSelectionInvert(id);

        ReadOnlyArray arr = line.getVisible();
        int sx = x;
        int sy = y;
        for (int i = 0; i < propertiesManager.getLayout().getVisibleColumnsCount(); i++) {

            ColumnInfo ci = propertiesManager.getLayout().getVisibleColumnInfo(i);
            int fontAscent = grid.fontAscent;
            int w = ci.getVisibleLength() * grid.unit.getW() + 3;
            if (clip.isIntersected(new Rectangle(x, y, w, h))) {
                Color background = backgroundColor;


                // Column colours apply only while the component background is white, so a
                // non-white setBackGroundColor overrides them.
                if (background.getRGB() == Color.WHITE.getRGB()) {
                    background = ci.getBackgroundColor();
                }

                // The cell height comes from the layout row height minus 1, the same value paint
                // passes as h.
                paintCell(g, x, y, w, grid.getGridLayout().getRowHeight() - 1, current, selected, background, line);


                g.setColor(foreground);

                Font f = ci.getFont();
                // A style of -1 keeps the column font; any other value replaces the font's style
                // and keeps its name and size.
                if (line.getStyle() != -1) {
                    f = new Font(f.getName(), line.getStyle(), f.getSize());
                }

                g.setFont(f);
                fontAscent = ci.getFontAscent();
                if (!current) {
                    g.setColor(line.getLineColor());
                }
                // Right-aligned text ends 3 px before the cell edge, and text wider than w-3 is
                // drawn left-aligned instead.
                if (ci.isRightAlign()) {
                    int len = grid.fm.getWidth((String) arr.get(i));
                    len = ci.getFontMetrics().getWidth((String) arr.get(i));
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

        // The current row gets a double frame over its full width, drawn 40 steps lighter when the
        // grid's key controller lacks focus.
        if (current) {
            int w = width;
            int h0 = h - 1;
            Color c = Win.MARK_AREA_COLOR;
            if ( !grid.getKeyController().hasFocus() ) {
              c = c.brighter(40);
            }
            g.setColor(c);
            g.drawRect(sx, sy, w - 2, h0);
            g.drawRect(sx + 1, sy + 1, w - 4, h0 - 2);
        }
    }

    /**
     * Subclasses use this to reach Canvas.paint without running this class's grid painting.
     */
    protected void callPaintMethodInheritedFromCanvas(Graphics g) {
        super.paint(g);
    }

    public void paint(Graphics g) {
        super.paint(g);
        int columnNo = 0;
        int absoluteRowNo = 0;
        int x = 0;
        Dimension size = getSize();
        Rectangle clip = g.getClipBounds();

        int colWidth = grid.getGridLayout().getColumnWidth();
        int colCount = grid.getGridLayout().getColumnCount();

        // rowh excludes one pixel, and y advances by rowh+1. With a row height of 18, rows start
        // at y=0, 18 and 36, and each has 17 px of content.
        int rowh = grid.getGridLayout().getRowHeight() - 1;
        g.setFont(grid.font);

        if (colCount == 0) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, size.getW(), size.getH());
        }
        // Layout columns sit side by side and painting stops once x passes the visible width. For
        // example, with colWidth 200, column 2 starts at x=400.
        while (x < size.getW() && columnNo < colCount) {
            int rowNo = 0;
            int rowCount = grid.getGridLayout().getRowCount(columnNo);
            int y = 0;
            x = columnNo * colWidth;

            while (y < size.getH() && rowNo < rowCount) {
                BrowserLine line = grid.getGridLayout().getRow(columnNo, rowNo);

                if (clip.isIntersected(new Rectangle(x, y, colWidth, rowh))) {
                    // A row is current when its position counted across all layout columns equals
                    // the layout's current line.
                    paintRow(g, x, y, colWidth, rowh, line, absoluteRowNo == grid.getGridLayout().getCurrentLine(), clip);
                }
                y += rowh + 1;
                rowNo++;
                absoluteRowNo++;
            }

            g.setColor(backgroundColor);
            // The area below a layout column's last row is filled with the background colour.
            g.fillRect(x, y, colWidth, size.getH() - y);
            columnNo++;
        }


        // The area to the right of the last painted layout column is cleared as well.
        x = columnNo * colWidth;
        if (x < size.getW()) {
            g.fillRect(x, 0, size.getW() - x, size.getH());
        }
    }

    public void doResize() {
        // After a resize, the grid recounts its layout so the rows and columns fit the new size.
        super.doResize();
        grid.recount();
    }
}
