/*
 * Shows a record browser as a grid with a current row and a current column, and can add an extra
 * blank row at the end for entering a new record. Navigation methods move the Table cursor and the
 * current row index together, then call refresh. Refresh reloads rows from the table, appends the
 * new-record row, moves the cursor back to the current row and scrolls so the current cell is
 * visible. With growableRows, each row's height comes from word-wrap break positions in its cells,
 * and coordinate and hit-test methods use those heights. Column-by-column movement skips cells the
 * record-edit definition marks as not editable, and leaving a row notifies the
 * EditableBrowserWindow, which must be set before any navigation or refresh.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.properties.BrowserPropertiesManager;
import qline.browser.properties.ColumnInfo;
import qline.config.ConfigTableFieldMASK;
import qline.config.TabDefinitionBlock;
import qline.database.DualTable;
import qline.database.Table;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.graph_conductors.PrefSizePanel;
import qline.recordedit.RecordEditWindow;

/*** <p>Basic layout of browser window with ability to edit record</p>
 * ***/

public class GridLayoutSimpleEditable extends GridLayoutSimple {
    /**
     * When set, refresh loads every record from the window top to the end instead of a fixed
     * window, getVisibleRows adds one row, and the preferred height becomes recordCount times the
     * row height.
     */
    protected boolean growable;
    /**
     * When set, rows have individual heights from recountBreakArraysAndRowHeights. This flag is
     * checked before growable in getPreferredHeight and refresh.
     */
    protected boolean growableRows;

    /**
     * Pixel height of each displayed row, without the 1-pixel separator, indexed like the rows in
     * columns. It stays null until the first recount.
     */
    protected Array rowHeights = null;

  public ReadOnlyArray getRowHeights() {
        return rowHeights;
    }

    /**
     * Height of the current cell without the separator line. With variable rows it is read from
     * rowHeights, falling back to 10 when heights are not yet computed or current is out of range.
     * With fixed rows it is the row height minus the 1 pixel used by the separator.
     */
    public int getCurrentRowHeight() {
        if (growableRows) {
            if (rowHeights != null && rowHeights.getSize() > current && current >=0) {
                return rowHeights.getInt(current);
            } else {
                return 10;
            }
        } else {
            return getRowHeight() - 1;
        }
    }

  /**
   * For each row, an array with one break-offset array per visible column, as produced by
   * countBreakArray.
   */
  protected Array breakArrays = null;
  public ReadOnlyArray getBreakArrays() {
        return breakArrays;
    }
  /**
   * Number of rows loaded by the last growable refresh, including the new-record row. Refresh
   * compares it with the previous value to decide whether the window must grow.
   */
  protected int recordCount;
  /**
   * Sum of all row heights plus one pixel per row. It is -1 until the first recount and is reset
   * whenever growableRows changes.
   */
  protected int heightOfBrowserWithGrowingRows = -1;
  protected EditableBrowserWindow ebrow;
  /**
   * When true, a row after the last record stands for a new record, and the table being at EOF
   * means that row is current.
   */
  protected boolean newRecordLine = true;
  /**
   * When positive, replaces the computed height of the current row during recount.
   */
  protected int forcedCurrentRowHeight = -1;
  /**
   * When true, refresh does not append the new-record row even if newRecordLine is set.
   */
  protected boolean inPlaceInsertMode = false;

  public void setEditableBrowserWindow(EditableBrowserWindow ebrow) {
        this.ebrow = ebrow;
    }

    public void setGrowable(boolean growable) {
        this.growable = growable;
    }

    public boolean getGrowable() {
        return growable;
    }

    public void setGrowableRows(boolean growableRows) {
        this.growableRows = growableRows;
        // The stored total belongs to the previous mode, so getPreferredHeight reports -1 until
        // the next recount.
        heightOfBrowserWithGrowingRows = -1;
    }

    public boolean getGrowableRows() {
        return growableRows;
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Variable rows report the total computed at the last recount. Growable rows report one fixed
     * row per loaded record. Otherwise the grid's preferred row count decides the height.
     */
    public int getPreferredHeight() {
        if (growableRows) {
            return heightOfBrowserWithGrowingRows;
        } else if (growable) {
            return recordCount * getRowHeight();
        } else {
            return grid.getPrefRowCount() * getRowHeight();
        }
    }

    /**
     * Refreshes only on a real change. The forced height is applied when refresh runs
     * recountBreakArraysAndRowHeights, which happens only with growableRows.
     */
    public void forceCurrentRowHeight(int height) {
        if (forcedCurrentRowHeight != height) {
            forcedCurrentRowHeight = height;
            refresh();
        }
    }

    public void setInPlaceInsertMode(boolean mode) {
        inPlaceInsertMode = mode;
    }

    /**
     * Index into the layout's visible columns, not into the table's fields.
     */
    protected int currentTableColumn = 0;

    public int getCurrentTableColumn() {
        return currentTableColumn;
    }

    /**
     * Visible length in units times the unit width, plus 3 pixels of padding. For example, length
     * 10 with unit width 7 gives 73.
     */
    public int getTableColumnWidth(int colNum) {
        return grid.getPropertiesManager().getLayout().getVisibleColumnInfo(colNum).getVisibleLength() * grid.unit.getW() + 3;
    }

    /**
     * Adds up column widths until the running right edge passes x. For example, with widths 73 and
     * 43, x=80 gives edges 73 and then 116, so column 1. An x past every column maps to the last
     * column, and with no visible columns the result is -1.
     */
    public int getTableColumnNumber(int x) {
        int xx = 0;
        int i;
        for (i = 0; i < grid.getPropertiesManager().getLayout().getVisibleColumnsCount(); i++) {
            int w = getTableColumnWidth(i);
            xx += w;
            if (x < xx) {
                return i;
            }
        }
        return i - 1;
    }

    /**
     * x is the total width of the preceding columns. y comes from the accumulated row heights with
     * variable rows, or from rowNum times the fixed row height.
     */
    public Point cellCornerCoordinates(int colNum, int rowNum) {
        int x = 0;
        for (int i = 0; i < colNum; i++) {
            x += getTableColumnWidth(i);
        }
    int y;
        if (growableRows) {
            y = getYCoordOfRow(rowNum);
        } else {
            y = rowNum * getRowHeight();
        }
        return new Point(x, y);
    }

  public Point currentCellCornerCoordinates() {
        return cellCornerCoordinates(currentTableColumn, getCurrentLine());
    }

    /**
     * The column is set before goToLine so that the refresh and scroll it triggers already use the
     * clicked column.
     */
    @Override
    public void goToMousePoint(Point mp) {
        currentTableColumn = getTableColumnNumber(mp.getX());
        goToLine(0, getRowNumber(mp.getY()));
        runAutoEdit(mp);
    }

    /**
     * countPos gives the target position. Only the difference from current is passed to moveBy,
     * and current is advanced by the count moveBy actually reports, so it keeps matching the
     * cursor even near either end of the table.
     */
    @Override
    void goToLine(int column, int line) {
        int prevCurrent = current;
        Table table = grid.getTable();
        if (table == null) return;
        correctTable();
        int c = countPos(column, line) - current;
        current += table.moveBy(c);
        // Without a new-record row, EOF is not a displayable row, so both the cursor and the row
        // index step back to the last record.
        if (table.isEof() && !newRecordLine) {
            current--;
            table.prev();
        }
        refresh();
        // The window is told about leaving the edited line only when the row really changed, not
        // on column-only moves.
        if (prevCurrent != current) {
            ebrow.wyjscieZEdytowanejLinii();
        }
    }

    @Override
    public boolean isRightLeftMoving() {
        return true;
    }

    /**
     * counts width of browser using length of every column of data (maske), visible part of browser could be less then.
     */
    protected int getPrefWidth() {
        // Same total as adding getTableColumnWidth over all visible columns: units times unit
        // width, plus 3 pixels per column.
        return grid.getPropertiesManager().getLayout().getVisibleWidth() * grid.unit.getW() + 3 * grid.getPropertiesManager().getLayout().getVisibleColumnsCount();
    }

    @Override
    public void doCountPrefSize() {
    int w = getPrefWidth();
    int h = getPreferredHeight();
        header.defineWidth(w);
        grid._setPrefSize(new Dimension(w, h));
    }

    /**
     * Created lazily by getHeader around the superclass header so that its width can be fixed to
     * the grid width.
     */
    PrefSizePanel header = null;
    /**
     * adjustBrowsersScrollPanel first shrinks the scroll panel area by ROZMIAR_SCROLL_BAR and then
     * by this margin before testing whether the current cell is visible.
     */
    public static final int MARGINES_BEZPIECZENSTWA = 1;
    public static final int ROZMIAR_SCROLL_BAR = 16;

    @Override
    public Component getHeader() {
        if (header == null) {
            header = new PrefSizePanel(super.getHeader());
            header.defineWidth(getPrefWidth());
        }
        return header;
    }

    /**
     * @see qline.browser.GridLayoutSimple#correctTable()
     */
    @Override
    public void correctTable() {
    if (!newRecordLine) {
        super.correctTable();
    }
    else {
            Table table = grid.getTable();
            if (table.isCurrent() || table.isEof()) return;
            if (table.isBof()) {
                table.next();
                if (!table.isEof()) {
                    refresh();
                }
            }
        }
    }

    /**
     * With variable rows, it adds each row's height plus its separator until the running bottom
     * passes y. For example, with heights 20, 30 and 15, y=25 gives bottoms 21 and then 52, so row
     * 1. Any y below the second-to-last row maps to the last row. This branch expects rowHeights
     * to have been computed already.
     */
    protected int getRowNumber(int y) {
        if (growableRows) {
            int yy = 0;
            for (int i = 0; i < rowHeights.getSize() - 1; i++) {
                yy += rowHeights.getInt(i) + 1;
                if (yy > y) return i;
            }
            return Math.max(0, rowHeights.getSize() - 1);
        } else {
            return y / getRowHeight();
        }
    }

    /**
     * endRow is clipped to the number of known heights, and missing heights count as zero height.
     * In fixed mode this is simply rowHeight times the row count.
     */
    protected int getHeightOfRows(int begRow, int endRow) {
        if (growableRows) {
            int yy = 0;
            if (rowHeights==null) return 0;
            endRow = Math.min(endRow, rowHeights.getSize());
            for (int i = begRow; i <endRow; i++) {
                yy += rowHeights.getInt(i) + 1;
            }
            return yy;
        } else {
            return rowHeight * (endRow - begRow);
        }
    }

    protected int getYCoordOfRow(int rowNo) {
        return getHeightOfRows(0, rowNo);
    }

    /**
     * With a new-record row, the new-record row at EOF is the bottom, so the call does nothing
     * there. After stepping, a row still inside the window only needs a repaint and notifications.
     * Otherwise refresh scrolls the window down.
     */
    @Override
    public void goDown() {
        if (!newRecordLine) {
            super.goDown();
            adjustBrowsersScrollPanel();
            grid._needPaint();
        }
        else {
            Table table = grid.getTable();
            if (table == null) return;
            if (table.isEof()) return;
            correctTable();
            table.next();
            current++;
            if (current < getVisibleRows()) {
                grid._needPaint();
                grid.runChangePosProc();
                ebrow.sprawdzCzyWyjscieZEdytowanejLinii();
                adjustBrowsersScrollPanel();
            }
            else {
                refresh();
            }
        }
    }

    /**
     * If the step back reaches BOF, the cursor was on the first record, so it steps forward again
     * and nothing changes. If current falls below zero, refresh lets testTop bring the row into
     * the window.
     */
    @Override
    void goUp() {
        Table table = grid.getTable();
        if (table == null) return;
        correctTable();
        table.prev();
        // Undoes the step so the cursor stays on the first record.
        if (table.isBof()) {
            table.next();
            return;
        }
        current--;
        if (current >= 0) {
            grid._needPaint();
            grid.runChangePosProc();
            ebrow.sprawdzCzyWyjscieZEdytowanejLinii();
            adjustBrowsersScrollPanel();
        }
        else {
            refresh();
        }
    }

    @Override
    void goPageUp() {
            super.goPageUp();
    }

    /**
     * With a new-record row, the cursor moves up to one page minus one row while current stays the
     * same, so the view scrolls under a fixed screen row. It refreshes only if the cursor actually
     * moved.
     */
    @Override
    void goPageDown() {
        if (!newRecordLine) {
            super.goPageDown();
        }
       else {
            Table table = grid.getTable();
            if (table == null) return;
            correctTable();
            int c = table.moveBy(getVisibleRows() - 1);
            if (c != 0) refresh();
        }
    }

    @Override
    void goFirst() {
        goFirst(true);
    }

    /**
     * After moving to the first record, it notifies about leaving the edited line only if the row
     * changed. If the column it lands on is not editable, goNext moves on to the first editable
     * cell.
     */
    void goFirst(boolean withAutoEdit) {
        int prevCurrent = current;
        super.goFirst();
        if (prevCurrent != current) {
            ebrow.wyjscieZEdytowanejLinii();
        }
        if (!isCurrentFieldEnabled()) {
            goNext();
        }
    }

    /**
     * With a new-record row, setEof puts the cursor on that row, and refresh then places the
     * window around it.
     */
    @Override
    void goLast() {
        if (!newRecordLine) {
            super.goLast();
        }
        else {
            Table table = grid.getTable();
            if (table == null) return;
            table.setEof();
            refresh();
        }
    }

    /**
     * Stays at the last visible column; moving on to the next row is handled by goNext.
     */
    @Override
    void goRight() {
        if (currentTableColumn < grid.getPropertiesManager().getLayout().getVisibleColumnsCount() - 1) {
            currentTableColumn++;
            refresh();
        }
    }

    void setCurrentColumn(int column) {
        currentTableColumn = column;
        refresh();
    }

    /**
     * With a new-record row, only the EOF position counts as the last row. Otherwise it looks one
     * record ahead and then steps back, so the cursor ends where it started.
     */
    protected boolean isLastRow() {
        Table table = grid.getTable();
        if (newRecordLine) {
            return table.isEof();
        }
        else {
            table.next();
            boolean result = table.isEof();
            table.prev();
            return result;
        }
    }

    /**
     * Looks one record back for BOF and then steps forward again to restore the cursor.
     */
    protected boolean isFirstRow() {
        Table table = grid.getTable();
        table.prev();
        boolean result = table.isBof();
        table.next();
        return result;
    }

    void goNext() {
        goNext(true);
    }

    /**
     * Moves one cell right, wrapping to column 0 of the next row. On the last row, if
     * ebrow.lastEditedID is null, it goes to the first row and hands focus to the next component.
     * Otherwise it reports leaving the edited line and, if that cleared lastEditedID, jumps to the
     * last row. When skipping is requested, it repeats until the current cell is editable.
     */
    void goNext(boolean czyPomijacNieaktywne) {
        BrowserTabDefBlock btdf = grid.getPropertiesManager().getBrowserTabDefBlock();
        RecordEditTabDefBlock retdb = btdf.getRecordEditBlock(Application.app.getConfigHolder());
        do {
            if (currentTableColumn < grid.getPropertiesManager().getLayout().getVisibleColumnsCount() - 1) {
                goRight();
            }
            else {
                currentTableColumn = 0;
                if (isLastRow()) {
                    if (ebrow.lastEditedID == null) {
                        goFirst(false);
                        ebrow.doFocusNext();
                        return;
                    }
                    else {
                        ebrow.wyjscieZEdytowanejLinii();
                        if (ebrow.lastEditedID == null) {
                            goLast();
                        }
                    }
                }
                else {
                    goDown();
                }
            }
        }
        while (czyPomijacNieaktywne && !isCurrentFieldEnabled(grid.getPropertiesManager(), retdb));
    }

    /**
     * Looks up the record-edit definition through the application's config holder on every call.
     * goNext and goPrev look it up once and then loop with the two-argument form.
     */
    private boolean isCurrentFieldEnabled() {
        BrowserTabDefBlock btdf = grid.getPropertiesManager().getBrowserTabDefBlock();
        RecordEditTabDefBlock retdb = btdf.getRecordEditBlock(Application.app.getConfigHolder());
        return isCurrentFieldEnabled(grid.getPropertiesManager(), retdb);
    }

    /**
     * The column id is looked up among the record-edit elements and checked against the current
     * row's mode. The same column can therefore be editable on the new-record row but not on a
     * stored record.
     */
    private boolean isCurrentFieldEnabled(BrowserPropertiesManager propertiesManager, RecordEditTabDefBlock retdb) {
        return retdb.getVisibleElement(propertiesManager.getLayout().getVisibleColumnInfo(currentTableColumn).getId()).isEditable(currentRowEditMode());
    }

    /**
     * Returns false when the field id is not defined in the table definition, so the
     * visible-element lookup is never made for an unknown id.
     */
    static boolean isFieldEditable(String fid, int mode, RecordEditTabDefBlock retdb) {
        if (retdb.getTabDefinitionBlock().tryGetTableLine(fid) == null) return false;
        else {
            return retdb.getVisibleElement(fid).isEditable(mode);
        }
    }

    public int currentRowEditMode() {
        // Mode RecordEditWindow.EDIT_STATUS_INSERT for the new-record row (EOF with a new-record line) or when there is no table, RecordEditWindow.EDIT_STATUS_MODIFY
        // for a stored record; it selects which editability rule applies.
        return (grid == null || grid.getTable() == null) ? RecordEditWindow.EDIT_STATUS_INSERT : (grid.getTable().isEof()&& newRecordLine)? RecordEditWindow.EDIT_STATUS_INSERT : RecordEditWindow.EDIT_STATUS_MODIFY;
    }

    void goPrev() {
        goPrev(true);
    }

    /**
     * Mirror of goNext. At column 0 of the first row it goes to the first row and hands focus to
     * the previous component. Otherwise it moves to the last column before going up, so a wrap
     * lands at the end of the previous row.
     */
    void goPrev(boolean czyPomijacNieaktywne) {
        BrowserTabDefBlock btdf = grid.getPropertiesManager().getBrowserTabDefBlock();
        RecordEditTabDefBlock retdb = btdf.getRecordEditBlock(Application.app.getConfigHolder());
        do {
            if (currentTableColumn > 0) {
                goLeft();
            }
            else {
                if (isFirstRow()) {
                    goFirst();
                    ebrow.doFocusPrev();
                    return;
                }
            currentTableColumn = grid.getPropertiesManager().getLayout().getVisibleColumnsCount() - 1;
                goUp();
            }
        }
        while (czyPomijacNieaktywne && !isCurrentFieldEnabled(grid.getPropertiesManager(), retdb));
    }

    @Override
    void goLeft() {
        if (currentTableColumn > 0) {
            currentTableColumn--;
            refresh();
        }
    }

    void goEnd() {
        currentTableColumn = grid.getPropertiesManager().getLayout().getVisibleColumnsCount() - 1;
        refresh();
    }

    void goHome() {
        currentTableColumn = 0;
        refresh();
    }

    /**
     * Placeholder for the new-record row: "*" in the first visible column, empty strings
     * elsewhere, id -1, no selection value, default text colours, no background and style -1.
     */
    protected BrowserLine getEmptyLine(BrowserPropertiesManager propertiesManager) {
        Array arr = new Array();
    propertiesManager.getBrowserTabDefBlock().getTabDefinitionBlock();
        for (int i = 0; i < propertiesManager.getLayout().getVisibleColumnsCount(); i++) {
            if (i==0) {
                arr.add("*");
            } else {
                arr.add("");
            }
        }
        Color lineColor = Win.WINDOW_TEXT_COLOR;
        Color markLineColor = Win.MARK_TEXT_COLOR;
        boolean isSetLineColor = false;
        return new BrowserLine(-1, null, arr, lineColor, null, markLineColor, isSetLineColor, -1);
    }

    /**
     * In growable mode the base count gets one extra row.
     */
    @Override
    protected int getVisibleRows() {
        if (getGrowable()) {
            return super.getVisibleRows() + 1;
        }
        else {
            return super.getVisibleRows();
        }
    }

    /**
     * Both branches clear the rows, let testTop move the cursor to the window top, and load
     * records while passing each one through ebrow.podmienJesliTrzeba. They may then append the
     * new-record row, and finally move the cursor back to row current. For example, with 5 records
     * loaded and current 2, the cursor is at EOF and moveBy(2-5) lands on the third record.
     */
    @Override
    public void refresh(boolean withPaint) {
        if (getGrowable() || getGrowableRows()) {
            DualTable table = grid.getTable();
            if (withPaint) grid._needPaint();
            clearRows();
            if (table == null) return;
            testTop();
            int old_recordCount = recordCount;
            recordCount = 0;
            // In growable mode every record from the window top to EOF becomes a row.
            while (!table.isEof()) {
                FinalRecord r = ebrow.podmienJesliTrzeba(table.getView());
                BrowserLine line = countStrings(grid.getPropertiesManager(), r, grid.getLineColorTree(), grid.getBackLineColorTree(), grid.getLineFontStyleTree());
                addRow(0, line);
                recordCount++;
                table.next();
            }
            if (!newRecordLine || inPlaceInsertMode) {
                table.moveBy(current - recordCount);
            }
            else {
                // Passing null asks the window for a replacement for the new-record row. When it
                // has none, the placeholder line is used.
                FinalRecord r = ebrow.podmienJesliTrzeba(null);
                BrowserLine line;
                if (r == null) {
                    line = getEmptyLine(grid.getPropertiesManager());
                }
                else {
                    line = countStrings(grid.getPropertiesManager(), r, grid.getLineColorTree(), grid.getBackLineColorTree(), grid.getLineFontStyleTree());
                }
                addRow(0, line);
                recordCount++;
                // The appended row counts in recordCount but has no record, and EOF is its
                // position. So the move is one step shorter, and current 2 with 6 rows again lands
                // on the third record.
                table.moveBy(current + 1 - recordCount);
            }
            grid.runChangePosProc();
            ebrow.sprawdzCzyWyjscieZEdytowanejLinii();
            int old_heightOfBrowserWithGrowingRows = heightOfBrowserWithGrowingRows;
            if (getGrowableRows()) {
                recountBreakArraysAndRowHeights();
            }
            // The window is asked to grow when the row count changed in fixed-height mode, or when
            // the total height changed in variable-height mode.
            if (ebrow != null && (old_recordCount != recordCount && !getGrowableRows() || old_heightOfBrowserWithGrowingRows != heightOfBrowserWithGrowingRows && getGrowableRows())) {
                ebrow.doGrow();
            }
        adjustBrowsersScrollPanel();
        }
    else {
            DualTable table = grid.getTable();
            if (withPaint) grid._needPaint();
            clearRows();
            if (table == null) return;
            testTop();
            int recordCount = 0;
            // Loads up to one row more than the visible count. A local counter is used here, so
            // the recordCount field keeps its last growable value.
            while (recordCount <= getVisibleRows() && !table.isEof()) {
                FinalRecord r = ebrow.podmienJesliTrzeba(table.getView());
                BrowserLine line = countStrings(grid.getPropertiesManager(), r, grid.getLineColorTree(), grid.getBackLineColorTree(), grid.getLineFontStyleTree());
                addRow(0, line);
                recordCount++;
                table.next();
            }
            // The new-record row is appended only when the table ended before the loaded rows went
            // past the visible count.
            if (!newRecordLine || inPlaceInsertMode || recordCount > getVisibleRows()) {
                table.moveBy(current - recordCount);
            }
            else {
                FinalRecord r = ebrow.podmienJesliTrzeba(null);
                BrowserLine line;
                if (r == null) {
                    line = getEmptyLine(grid.getPropertiesManager());
                }
                else {
                    line = countStrings(grid.getPropertiesManager(), r, grid.getLineColorTree(), grid.getBackLineColorTree(), grid.getLineFontStyleTree());
                }
                addRow(0, line);
                recordCount++;
                table.moveBy(current + 1 - recordCount);
            }
            grid.runChangePosProc();
            ebrow.sprawdzCzyWyjscieZEdytowanejLinii();
        adjustBrowsersScrollPanel();
    }
  }

    /**
     * Moves the cursor from the current row to the top of the window. First it moves down to the
     * bottom of the window, to learn how many rows follow, and rebuilds current from the actual
     * movement. Then it moves up vis-1 rows and reduces current by the rows it could not move. For
     * example, with vis=10 and current 3, full moves of 6 down and 9 up leave current at 3, with
     * the cursor three records above where it started.
     */
    @Override
    protected void testTop() {
    Table table = grid.getTable();
    int vis;
    if (!getGrowableRows() && !getGrowable()) {
        vis = getVisibleRows();
    }
    else {
        // Variable and growable layouts use the previous row count plus one as the window size.
        vis = recordCount + 1;
    }
        if (current < 0) current = 0;
        if (current >= vis) current = vis - 1;
    int doDolu = vis - 1 - current;
    int movDown = table.moveBy(doDolu);
        current = vis - 1 - movDown;
        if (table.isEof() && !newRecordLine) {
            current++;
            table.prev();
        }
        int movUp = table.moveBy(-(vis - 1));
        current -= vis - 1 + movUp;
        if (table.isBof()) {
            current--;
            table.next();
        }
    }

    /**
     * Counts how many leading characters fit in pixelWidth. Each pass adds the width of the
     * character just counted. If the total reached the limit, it falls back to the count before
     * it. For example, with 7-pixel characters and width 20 it gives 2. It returns at least 1, so
     * wrapping always makes progress.
     */
    private int getRawFit(String s, FontMetrics fontMetrics, int pixelWidth) {
    int slen = s.length();
    int prevCount = 0;
    int charCount = 0;
    int pixw = 0;
        for (; pixw < pixelWidth && charCount < slen; charCount++, pixw += fontMetrics.getWidth(s.charAt(charCount -1))) {
            prevCount = charCount;
        }
        if (pixw >= pixelWidth) charCount = prevCount;
        if (charCount == 0) return 1;
        else return charCount;
    }

    /**
     * Only space and newline count as break points; tabs and other whitespace do not.
     */
    private boolean isWhiteChar(char c) {
        if (c == ' ' || c == '\n') return true;
        else return false;
    }

    /**
     * Returns the start offset of each wrapped line, beginning with 0, so its size is the line
     * count. Width is measured with newlines swapped for a printable character. It breaks after a
     * newline when the text before it fits, or else after the last space inside the raw fit, or at
     * the raw fit when there is no space. For example, "aaa bbb" with 7-pixel characters and width
     * 35 gives [0, 4].
     */
    protected Array countBreakArray(String s, FontMetrics fontMetrics, int visPoint) {
    Array breakArray = new Array();
        breakArray.add(0);
        int linestart = 0;
    int breaker = -1;
        String repls = s.replace('\n', '\u00ab');
    int pointWidth = fontMetrics.getWidth(repls);
    int retPos = s.indexOf('\n', linestart);
        for (; visPoint < pointWidth || retPos != -1; pointWidth = fontMetrics.getWidth(repls.substring(linestart)), retPos = s.indexOf('\n', linestart)) {
            if (retPos != -1 && fontMetrics.getWidth(s.substring(linestart, retPos)) < visPoint) {
                breaker = retPos + 1;
            }
            else {
                int rawfit = getRawFit(s.substring(linestart), fontMetrics, visPoint);
                String tmps = s.substring(linestart, linestart + rawfit);
                // The rest of the string fits on this line, so no further break is recorded.
                if (s.length() <= linestart + rawfit) return breakArray;
                // A space or newline right after the fitted part becomes the start of the next
                // line.
                if (isWhiteChar(s.charAt(linestart + rawfit)) ) {
                    breaker = linestart + rawfit;
                }
                else {
                    int whitepos = tmps.lastIndexOf(' ');
                    if (whitepos != -1) breaker = linestart + whitepos + 1;
                    else breaker = linestart + rawfit; // nie ma spacji !!!
                    if (breaker == linestart) breaker = linestart + rawfit;
                }
            }
            breakArray.add(breaker);
            linestart = breaker;
        }
        return breakArray;
    }

    /**
     * Rows come from the first entry of columns. Every cell is wrapped to its column's pixel
     * width, and its height is the number of lines times the font height. A row takes the largest
     * cell height, but never less than the configured row height. Font metrics and widths are read
     * once, from the column layout, while processing row 0. For example, with base 18 and a 3-line
     * cell at font height 14, the row is 42 pixels and adds 43 to the total.
     */
    public void recountBreakArraysAndRowHeights() {
        if (!getGrowableRows() || columns.getSize() == 0) return;
        Array rows = (Array) columns.get(0);
    int ile_wierszy = rows.getSize();
        if (breakArrays == null) {
            breakArrays = new Array();
        }
        // setSize keeps the existing per-row entries, which are then overwritten cell by cell
        // below.
        if (breakArrays.getSize() != ile_wierszy) {
            breakArrays.setSize(ile_wierszy);
        }

        if (rowHeights == null) {
            rowHeights = new Array();
        }
        if (rowHeights.getSize() != ile_wierszy) {
            rowHeights.setSize(ile_wierszy);
        }

        Array fontMetricsArray = new Array();
        Array widthArray = new Array();
        int base_row_height = grid.getPropertiesManager().getProperties().getRowHeight();
        heightOfBrowserWithGrowingRows = 0;
        for (int i = 0; i < ile_wierszy; i++) {
            BrowserLine line = (BrowserLine)rows.get(i);
            ReadOnlyArray arr = line.getVisible();
            int ile_kolumn = arr.getSize();
            Array cells = (Array) breakArrays.get(i);
            if (cells == null) {
                cells = new Array();
                cells.setSize(ile_kolumn);
                breakArrays.put(i, cells);
            }
            if (i == 0) {
                fontMetricsArray.setSize(ile_kolumn);
                widthArray.setSize(ile_kolumn);
            }
        int row_height = base_row_height;
            for (int j = 0; j < ile_kolumn; j++) {
                if (i == 0) {
                    ColumnInfo ci = grid.getPropertiesManager().getLayout().getVisibleColumnInfo(j);
                    fontMetricsArray.put(j, ci.getFontMetrics());
                    widthArray.put(j, ci.getVisibleLength() * grid.unit.getW());
                }
                FontMetrics fm = (FontMetrics)fontMetricsArray.get(j);
                Array brArr = countBreakArray(arr.getString(j), fm, widthArray.getInt(j));
                cells.put(j, brArr);
                int this_cell_height = brArr.getSize() * fm.getHeight();
                if (this_cell_height > row_height) {
                    row_height = this_cell_height;
                }
            }
            row_height += (0 * base_row_height);
            // A forced height replaces the computed height only for the current row.
            if (current==i && forcedCurrentRowHeight > 0) {
                row_height = forcedCurrentRowHeight;
            }
            rowHeights.put(i, row_height);
            // The extra pixel is the row separator that getRowNumber and getHeightOfRows also
            // count.
            heightOfBrowserWithGrowingRows += row_height + 1;
        }
    return ;
    }

    protected void runAutoEdit(Point mousePoint) {
        ebrow.runAutoEdit(mousePoint);
    }

    /**
     * True when the first rectangle lies entirely inside the second, with shared edges allowed.
     */
    private boolean miesciSie(Rectangle maly, Rectangle duzy) {
        if (maly.getX() >= duzy.getX() && maly.getY() >= duzy.getY()
            && maly.getX2() <= duzy.getX2() && maly.getY2() <= duzy.getY2()) {
            return true;
        }
        else return false;
    }

  private int licznik = 100001;
  /**
   * Scrolls the panel by the smallest amount that brings the current cell into the viewport. The
   * viewport is the panel area minus scroll bars and a margin. A cell larger than the viewport is
   * first cut to the viewport's size, and then horizontal and vertical deltas are found
   * separately. For example, with a viewport spanning x 0 to 100 and a cell at 90 to 130, the
   * panel scrolls right by 30.
   */
  protected void adjustBrowsersScrollPanel() {
        // Nothing is scrolled while the window is reopening its table.
        if (ebrow.isInReOpenTable()) return;
        Rectangle r = new Rectangle(currentCellCornerCoordinates().translate(ebrow.gcomp.getAbsolutePosition()),
                new Dimension(getTableColumnWidth(getCurrentTableColumn()) - 1, getCurrentRowHeight()));
        Rectangle r2 = ebrow.scrollPanel.getAbsoluteRectangle();
        r2 = new Rectangle(r2.getLocation(), r2.getSize().enlarge(-ROZMIAR_SCROLL_BAR, -ROZMIAR_SCROLL_BAR));
        Rectangle r1 = new Rectangle(r2.getLocation(), r2.getSize().enlarge(-MARGINES_BEZPIECZENSTWA, -MARGINES_BEZPIECZENSTWA));
        if (miesciSie(r, r1)) {
            return;
        }
        if (r.getW() > r1.getW()) {
            r = new Rectangle(r.getLocation(), new Dimension(r1.getW(), r.getH()));
        }
        if (r.getH() > r1.getH()) {
            r = new Rectangle(r.getLocation(), new Dimension(r.getW(), r1.getH()));
        }
        int deltaX = 0;
        if (r.getX2() > r1.getX2()) {
            deltaX += r.getX2() - r1.getX2();
        }
        // A cell starting left of the viewport gives a negative delta equal to how far it sticks
        // out.
        if (deltaX + r.getX() < r1.getX()) {
            deltaX += r.getX() - r1.getX();
        }
        int deltaY = 0;
        if (r.getY2() > r1.getY2()) {
            deltaY += r.getY2() - r1.getY2();
        }
        if (deltaY + r.getY() < r1.getY()) {
            deltaY += r.getY() - r1.getY();
        }
        // The deltas are added to the current scroll values, so only the needed offset changes.
        ebrow.scrollPanel.setScrollTop(
            new Point(ebrow.scrollPanel.getValueX().getValue() + deltaX,
                      ebrow.scrollPanel.getValueY().getValue() + deltaY)
        );
    }

    /**
     * Only stored here; rows and cursor handling change at the next refresh or movement.
     */
    void setNewRecordLine(boolean newRecordLine) {
        this.newRecordLine = newRecordLine;
    }

    @Override
    protected BrowserLine countStrings(BrowserPropertiesManager propertiesManager, ReadOnlyRecord r, AutFunTree lineColorAutFunTree, AutFunTree backLineColorAutFunTree, AutFunTree lineFontStyleAutFunTree) {
        new Record();
        Array arr = new Array();
      TabDefinitionBlock tabdef = propertiesManager.getBrowserTabDefBlock().getTabDefinitionBlock();
        for (int i = 0; i < propertiesManager.getLayout().getVisibleColumnsCount(); i++) {
            ColumnInfo ci = propertiesManager.getLayout().getVisibleColumnInfo(i);
            String id = ci.getId();
            Object obj = r.get(id);
            ConfigTableFieldMASK maskObj = propertiesManager.getLayout().getMaskObj(i);
            // Cells whose mask reports MASK_SDESC keep the raw value; all others are turned into
            // display strings.
            if (maskObj != null && maskObj.getMask() == ConfigTableFieldMASK.MASK_SDESC) {
                arr.add(obj);
            }
            else {
                arr.add(propertiesManager.getBrowserTabDefBlock().getStringRepresentationMaker().getStringRepresentation(obj, maskObj, r));
            }
        }
        Color lineColor = Win.WINDOW_TEXT_COLOR;
        Color markLineColor = Win.MARK_TEXT_COLOR;
        boolean isSetLineColor = false;
        Color backLineColor = null;
        int style = -1;
        if (lineColorAutFunTree != null) {
            AutFunEvaluator ev = new AutFunEvaluator(tabdef, r);
            AutFunObject aut = (AutFunObject)lineColorAutFunTree.evalTree(ev);
            if (!(aut instanceof AutFunNull)) {
        long c = ((AutFunLong)aut).longValue();
                lineColor = new Color((int)c);
                isSetLineColor = true;
                // A computed text colour also sets the marked-row text colour, as that colour
                // mixed with white at 70.
                markLineColor = lineColor.mixWith(Color.WHITE, 70);
            }
        }
        if (backLineColorAutFunTree != null) {
            AutFunEvaluator ev = new AutFunEvaluator(tabdef, r);
            AutFunObject aut = (AutFunObject)backLineColorAutFunTree.evalTree(ev);
            if (!(aut instanceof AutFunNull)) {
        long c = ((AutFunLong)aut).longValue();
                backLineColor = new Color((int)c);
            }
        }
        if (lineFontStyleAutFunTree != null) {
            AutFunEvaluator ev = new AutFunEvaluator(tabdef, r);
            AutFunObject aut = (AutFunObject)lineFontStyleAutFunTree.evalTree(ev);
            if (!(aut instanceof AutFunNull)) {
                String sstyle = ((AutFunString)aut).toString();
                style = Font.toStyle(sstyle);
            }
        }
        // The row id comes from field "ID" with -1 when it is absent, and the selection state
        // comes from field "SELECTED".
        return new BrowserLine(r.getLong("ID", -1), r.get("SELECTED"), arr, lineColor, backLineColor, markLineColor, isSetLineColor, style);
    }
}
