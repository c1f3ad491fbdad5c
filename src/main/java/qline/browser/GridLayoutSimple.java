/*
 * Lists the table's records one per row in a single scrolling window. current is the selected
 * record's row within that window, while the table itself stays on the selected record. refresh
 * uses testTop to move the table to the window's first row, reads the rows, then moves back by
 * current. Records with a non-null __GRPLINE__ field are stepped over by checkRO after each move.
 */
package qline.browser;

import qline.basics.FinalRecord;
import qline.database.DualTable;
import qline.database.Table;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Rectangle;

/**
 Defines and colaborates with a simple grid layout.
 */

public class GridLayoutSimple extends GridLayout {
  int current;

  public Component getHeader() {
    return new Header(grid.getPropertiesManager());
  }

  public void doCountPrefSize() {
    // The layout's visible width in grid units, plus 3 per visible column.
    int w = grid.getPropertiesManager().getLayout().getVisibleWidth() * grid.unit.getW()
              + 3 * grid.getPropertiesManager().getLayout().getVisibleColumnsCount();
    int h = grid.getPrefRowCount() * rowHeight;
    rowWidth = getColumnWidth();
    grid._setPrefSize(new Dimension(w, h));
  }
  
  public void countVisibleRowsAndCols() {
    if(rowWidth == -1) {
      rowWidth = getColumnWidth();
    }
    int cols = grid._getSize().getW() / rowWidth;
    setVisibleColsAndRows(cols, grid._getSize().getH() / rowHeight);
  }

  public void correctTable() {
    Table table = grid.getTable();
    if(table.isCurrent()) return;
    int i = 0;
    if(table.isEof()) {
      table.prev();
      i++;
    }
    if(table.isBof()) {
      table.next();
      i++;
    }
    if(i != 2) refresh();
  }

  public void goDown() {
    Table table = grid.getTable();
    if(table == null) return;
    correctTable();
    table.next();
    // At the end the table steps back, and a trailing __GRPLINE__ record is left upwards.
    if(table.isEof()) {
      table.prev();
      checkRO(-1, 0);
      return;
    }
    int c = checkRO(1, 0);
    current += c;
    current++;
    // A negative c means checkRO stepped back at the end, so the row counted by current++ is
    // undone and the window is rebuilt.
    if(c < 0) {
      current--;
      correctTable();
      refresh();
      return;
    }
    // Inside the window only a four-row band starting two rows above the new row is repainted;
    // past the bottom, refresh lets testTop clamp current to the last row, which scrolls by one.
    if(current < getVisibleRows()) {
      grid._needPaint(new Rectangle(0, Math.max(current - 2, 0) * rowHeight, grid._getSize().getW(), 4
               * rowHeight));
      grid.runChangePosProc();
    } else {
      refresh();
    }
  }

  void goUp() {
    Table table = grid.getTable();
    if(table == null) return;
    correctTable();
    table.prev();
    if(table.isBof()) {
      table.next();
      return;
    }
    int c = checkRO(-1, 0);
    current += c;
    current--;
    if(current >= 0) {
      grid._needPaint(new Rectangle(0, current * rowHeight, grid._getSize().getW(), 5 * rowHeight));
      grid.runChangePosProc();
    } else {
      refresh();
    }
  }

  void goPageUp() {
    Table table = grid.getTable();
    if(table == null) return;
    correctTable();
    // The table moves one row less than a page while current stays, so the window scrolls under a
    // fixed cursor row; nothing is redrawn when no move happened.
    int c = table.moveBy(-getVisibleRows() + 1);
    if(table.isBof()) {
      table.next();
      c++;
    }
    c = checkRO(-1, c);
    if(c != 0) refresh();
  }

  void goPageDown() {
    Table table = grid.getTable();
    if(table == null) return;
    correctTable();
    int c = table.moveBy(getVisibleRows() - 1);
    if(table.isEof()) {
      table.prev();
      c--;
      checkRO(-1, 0);
    }
    c = checkRO(1, c);
    if(c != 0) refresh();
  }

  void goFirst() {
    Table table = grid.getTable();
    if(table == null) return;
    table.setFirst();
    refresh();
  }

  void goLast() {
    Table table = grid.getTable();
    if(table == null) return;
    table.setLast();
    checkRO(-1, 0);
    refresh();
  }
  
  /**
   Converts a grid position to the table position
   @param col column number
   @param y row in the column
   */
  protected int countPos(int col, int y) {
    int res = y;
    for(int i = 0; i < col; i++) {
      res += getRowCount(i);
    }
    return res;
  }

  void goToLine(int column, int line) {
    Table table = grid.getTable();
    if(table == null) return;
    correctTable();
    int c = countPos(column, line) - current;
    current += table.moveBy(c);
    if(table.isEof()) {
      current--;
      table.prev();
    }
    refresh();
  }
  void goRight() {
  }

  void goLeft() {
  }

  int getCurrentLine() {
    return current;
  }

  public void refresh(boolean withPaint) {
    DualTable table = grid.getTable();
    if(withPaint) grid._needPaint();
    clearRows();
    if(table == null) {
      return;
    }
    testTop();
    int recordCount = 0;
    // Up to getVisibleRows()+1 records are read from the window's top, then the table goes back to
    // the selected record, e.g. 11 rows read and current 3 moves 8 back.
    while(recordCount <= getVisibleRows() && !table.isEof()) {
      FinalRecord r = table.getView();
      BrowserLine line = countStrings(grid.getPropertiesManager(), r, grid.getLineColorTree(), grid
               .getBackLineColorTree(), grid.getLineFontStyleTree());
      addRow(0, line);
      recordCount++;
      table.next();
    }
    table.moveBy(current - recordCount);
    grid.runChangePosProc();
  }


  /**
   * Moves the table from the selected record to the window's first row and recomputes current as
   * its distance from there: with 10 rows and current 3, moving down 6 and up 9 keeps 3, but if
   * moveBy reports only -7 upwards the shortfall of 2 makes current 1, and the window starts at
   * the table's first record.
   */
  protected void testTop() {
    Table table = grid.getTable();
    int vis = getVisibleRows();
    if(current < 0) current = 0;
    if(current >= vis) current = vis - 1;
    int doDolu = vis - 1 - current;
    int movDown = table.moveBy(doDolu);
    current = vis - 1 - movDown;
    if(table.isEof()) {
      current++;
      table.prev();
    }
    int movUp = table.moveBy(-(vis - 1));
    current -= (vis - 1 + movUp);
    if(table.isBof()) {
      current--;
      table.next();
    }
  }

  /**
   * For a record with a non-null __GRPLINE__ field, steps once more in dir and adjusts counter by
   * the step; if that leaves the table, a downward step ends on the record before the marked one
   * with counter minus one, and an upward step returns to the marked record with counter
   * unchanged.
   */
  private int checkRO(int dir, int counter) {
    Table table = grid.getTable();
    if(!table.isCurrent()) return counter;
    if(table.isNull()) return counter;
    FinalRecord r = table.get();
    boolean isRo = r.get("__GRPLINE__") != null;
    if(!isRo) return counter;
    if(dir > 0) {
      table.next();
      if(table.isCurrent()) return counter + 1;
      table.moveBy(-2);
      return counter - 1;
    } else if(dir < 0) {
      table.prev();
      if(table.isCurrent()) return counter - 1;
      table.next();
      return counter;
    } else {
      return counter;
    }
  }
}
