/*
 * Shows the table's records as side-by-side columns. Each column is one run of consecutive records
 * whose groupFields values are equal, and a header cell above it shows that group's field values.
 * updateCache reads the visible run of groups from the table into groups. mapToWindow turns them
 * into the inherited columns rows and the header titles. goToLine moves the cursor (visX, visY)
 * using a vertical offset windowY shared by all columns, then puts the table back on the chosen
 * record. groupTitleParams stays null until rebuildHeader has run, and until then updateCache and
 * refresh do nothing.
 */
package qline.browser;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class GridLayoutGroupby extends GridLayout {
  Array groups;
  Array groupTitleParams; //Param
  /**
   * visX is the cursor's column index into groups and visY its row within the visible window;
   * windowY is how many leading records of every group are scrolled out of view, so the selected
   * record is groups[visX][windowY+visY].
   */
  int visX, visY, windowY, maxY;
  /**
   * The record under the cursor; refresh compares its ID field with the table's current record to
   * tell a cursor move from an outside change.
   */
  ReadOnlyRecord current;
  BasicConductor headerCond;
  ReadOnlyArray groupFields;
  TabDefinitionBlock tabDef;
  
  public GridLayoutGroupby(ReadOnlyArray fields, TabDefinitionBlock tabdef) {
    groupFields = fields;
    tabDef = tabdef;
    headerCond = new BasicConductor();
  }
  /**
   @return true if the grid has the horizontal movement
  */
  public boolean isRightLeftMoving() {
    return true;
  }
  /**
   * Leaves the table on the last record of the group before the one it is in, or at the beginning
   * when there is none; from the end of the table it first takes the last record, so it lands
   * before the last group.
   */
  private void moveToPreviousGroup(Table t) {
    if(t.isEof()) t.setLast();
    if(t.isBof()) return;
    ReadOnlyRecord last=t.get(), r;
    do {
      t.prev();
      if(t.isBof()) return;
      r = t.get();
    } while(isTheSame(last, r, groupFields));
  }
  
  /**
   Read the group of records from the table t. Start on current() and using groupFields.
   Return the array of records.
   */
  private Array readGroup(Table t) {
    // Starts from the table's position, or its first record when before the start, and leaves the
    // table on the first record after the group or at the end, so consecutive calls read
    // consecutive groups; null means no group is left.
    if(t.isBof()) t.setFirst();
    if(t.isEof()) return null;
    ReadOnlyRecord first = t.get();
    Array res = new Array();
    res.add(first); 
    for(;;) {
      t.next();
      if(t.isEof()) return res;
      ReadOnlyRecord r = t.get();
      if(!isTheSame(first, r, groupFields)) return res;
      res.add(r);
    }
  }
  
  /**
   Rebuilds the "groups" cache: reads the groups around the current column, one array of records per group.
   Must be called after moving by columns.
   */
  protected boolean updateCache() {
    if(groupTitleParams==null) return false;
    Table t = grid.getTable();
    if(t==null) return false;
    // moveBack is how many groups before the table's group the first column starts. A cursor
    // inside the columns keeps its column. A cursor left of column 0 puts the table's group in
    // column 1 and the cursor on column 0. A cursor past the last column, e.g. visX 3 with 3
    // columns, gives moveBack 1 and visX 0, so the table's group becomes column 1 and the next
    // group column 2.
    int moveBack = visX;
    if(visX < 0) {
      moveBack = 1;
      visX=0;
    }
    if(visX >= getVisibleColumns()) {
      moveBack = visX-2;
      visX = moveBack-1;
    }
    // Each moveToPreviousGroup ends on the last record of an earlier group, so moveBack+1 calls
    // and one next put the table on the first record of the group moveBack groups back.
    for(int i = 0;i <= moveBack; i++) {
      moveToPreviousGroup(t);
    }
    if(!t.isEof()) t.next();
    groups = new Array();
    int maxY=0;
    for(int i = 0; i < getVisibleColumns(); i++) {
      Array column = readGroup(t);
      if(column != null) {
        groups.add(column);
        maxY = Math.max(maxY, column.getSize()); 
      }
    }
    maxY -= getVisibleRows();
    if(current != null) {
      // readGroup moved the table past the displayed groups; this puts it back on the selected
      // record.
      t.search(current);
    }
    return true;
  }
  
  /**
   * Records share a group only when every listed field is equal by Basic.equals; with no fields
   * every record matches and the whole table is one group.
   */
  private boolean isTheSame(ReadOnlyRecord r1, ReadOnlyRecord r2, ReadOnlyArray fields) {
    boolean ok = true;
    for(int i=0;i<fields.getSize();i++) {
      String field = fields.getString(i);
      ok &= Basic.equals(r1.get(field), r2.get(field));
    }
    return ok;
  }
  
  /**
   Map the cache => to the grid.
   Moves the values in groups to the lines, starting at row windowY of each group.
   */
  protected void mapToWindow() {
    for(int i=0;i<groupTitleParams.getSize();i++) {
      ((Param)groupTitleParams.get(i)).set("");
    }
    columns = new Array();
    for(int x=0; x < getVisibleColumns() && groups.getSize() > x; x++) {
      ReadOnlyArray col = groups.getArray(x);
      Array res = new Array();
      ReadOnlyRecord r = col.getRecord(0);
      // Only rows windowY to windowY+visibleRows-1 of each group are mapped, so shorter groups
      // give fewer rows; r ends as the last mapped record, or record 0 when the group is scrolled
      // past its end, and supplies the title.
      for(int i=0; i < getVisibleRows() && i+windowY < col.getSize(); i++) {
        r = col.getRecord(i+windowY);
        res.add(countStrings(grid.getPropertiesManager(), r, grid.getLineColorTree(), grid.getBackLineColorTree(), grid.getLineFontStyleTree()));
      }
      columns.add(res);
      // The title joins the non-empty display values of the group fields with ", ", e.g. "North,
      // Retail".
      String name = "";
      for(int i = 0; i < groupFields.getSize(); i++) {
        String field = groupFields.getString(i);
        String val = tabDef.getStringRepresentation(r.get(field), field);
        if(!val.equals("")) {
          if(!name.equals("")) name+=", ";
          name+=val;
        }
      }
      if(x < groupTitleParams.getSize()) ((Param)groupTitleParams.get(x)).set(name);
    }
  }
  
  public void doCountPrefSize() {
   int w = grid.getPropertiesManager().getPrefGridSize().getW()*Win.DEFAULT_UNIT.getW();
   int h = grid.getPrefRowCount() * rowHeight;
   rowWidth = getColumnWidth();
   // Rounds the width up past a whole number of columns: with rowWidth 100, 250 becomes 300 and
   // 300 becomes 400.
   w = rowWidth *  (1 + w / rowWidth);
   grid._setPrefSize(new Dimension(w, h));
  }
  
  int oldcols = -1;
  public void refresh(boolean withPaint) {
    Table t = grid.getTable();
    if(t == null) return; 
    if(groupTitleParams == null) return;
    // A table that gained or lost a current record, or points at a record with another ID, counts
    // as an outside change that resets the cursor; the same ID only refreshes current and the
    // cache; with no current record on either side only the cache is rebuilt.
    if(t.isCurrent() && current==null) {
      if(!externalTableChange()) return;
    } else
    if(!t.isCurrent() && current != null) {
      if(!externalTableChange()) return;
    } else
    if(t.isCurrent()) {
      ReadOnlyRecord nowy = t.get();
      if(!Basic.equals(nowy.get("ID"), current.get("ID"))) {
        if(!externalTableChange()) return;
      } else {
        // Same record: the cache is rebuilt around the user's column, keeping the position.
        current = nowy;
        updateCache();
      }
      oldcols  = getVisibleColumns();
    } else if(!updateCache()) return;
    mapToWindow();
    grid.runChangePosProc();
  }
  
  
  private boolean externalTableChange() {
    Table t = grid.getTable();
    if(!t.isCurrent()) {
      current=null;
      return false;
    }
    current = t.get();
    // With visX 0 updateCache puts the table's group in column 0; the record equal to current is
    // then selected through goToLine, and false is returned when it is not cached, so refresh
    // skips remapping.
    visX = 0;
    visY = 0;
    if(!updateCache()) return false;
    for(int x=0;x<groups.getSize();x++) {
      ReadOnlyArray a = groups.getArray(x);
      for(int y=0;y<a.getSize();y++) {
        if(a.getRecord(y).equals(current)) {
          goToLine(x,y);
          return true;
        }
      }
    }
    return  false;
  }
  
  public void countVisibleRowsAndCols() {
    int oldRows = getVisibleRows();
    int oldCols = getVisibleColumns();
    int oldRowW = rowWidth;
    // -1 means the column width is not known yet.
    if(rowWidth == -1) {
      rowWidth = getColumnWidth();
    }
    int cols = grid._getSize().getW() / rowWidth;
    int rows = grid._getSize().getH() / rowHeight;
    // rebuildHeader replaces groupTitleParams and blanks the titles, so it runs only when the
    // geometry changed.
    if(rows != oldRows || cols != oldCols || rowWidth != oldRowW) {
      setVisibleColsAndRows(cols, rows);
      rebuildHeader();
    }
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
    // Nothing is refreshed only when both corrections were needed, i.e. stepping back from the end
    // reached the beginning.
    if(i != 2) refresh();
  }
  
  public void goDown() {
    goToLine(visX, visY + 1);
  }
  
  void goUp() {
    goToLine(visX, visY - 1);
  }
  
  void goPageUp() {
    goToLine(visX, visY-getVisibleRows());
  }
  
  void goPageDown() {
    goToLine(visX, visY+getVisibleRows());
  }
  
  void goFirst() {
    // ±10000 are clamped by goToLine to the first or last row of the column.
    goToLine(visX, -10000);
  }
  
  void goLast() {
    goToLine(visX, 10000);
  }
  
  void goRight() {
    goToLine(visX+1, visY);
  }
  
  void goLeft() {
    goToLine(visX-1, visY);
  }
  
  void goToLine(int column, int line) {
    // groups is null until updateCache first succeeds; an empty cache clears the selection.
    if(groups == null) return;
    if(groups.getSize()==0) {
      current = null;
      return;
    }
    visX = column;
    visY = line;
    boolean mustMap = false;
    if(visX < 0) {
      updateCache();
      visX = 0;
      mustMap = true;
    }
    // Moving past the last cached column reloads the cache around the next group; when fewer
    // groups than visible columns come back, the old cache is kept and the cursor stays on its
    // last column.
    if(visX > groups.getSize()-1) {
      Array oldgroups = groups;
      updateCache();
      mustMap = true;
      // not enough groups after the move: keep the previous cache
      if(groups.getSize() < getVisibleColumns()) {
        groups = oldgroups;
        mustMap = false;
      }
      visX = groups.getSize()-1;
    }
    ReadOnlyArray col = groups.getArray(visX);
    // E.g. 10 visible rows, windowY 0, a group of 20 and goLast's 10000: visY becomes 19, then
    // windowY 10 and visY 9. A shorter column can make visY negative: windowY 10 and size 3 give
    // visY -8, which the last step turns into windowY 2, visY 0.
    if(windowY+visY>=col.getSize()) {
      visY = col.getSize()-1 -windowY;
    }
    if(visY >= getVisibleRows()) {
      windowY += (visY - getVisibleRows()) + 1;
      visY = getVisibleRows()-1;
      mustMap = true;
    }
    if(windowY+visY < 0) {
      visY = -windowY;
    }
    if(visY < 0) {
      windowY += visY;
      visY = 0;
      mustMap = true;
    }
    if(mustMap) {
      mapToWindow();
    }
    Table t = grid.getTable();
    // The table is moved to the chosen record so later updateCache calls start from it.
    current = groups.getArray(visX).getRecord(visY+windowY);
    t.search(current);
    grid._needPaint();
  }

  int getCurrentLine() {
    int res=0;
    for(int x=0;x<=visX;x++) {
      if(x < visX) {
        res+=getRowCount(x);
      } else {
        res+=visY;
      }
    }
    return res;
  }
  public Component getHeader() {
    return headerCond;
  }
  
  private void rebuildHeader() {
    // Each visible column gets a title cell of the column width, whose label is bound to a new
    // Param in groupTitleParams and centred between two resizable empty labels, plus a Header cell
    // of the same width; the two sets of cells go into separate panels inside s.
    SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
    SerialPanel topBar = new SerialPanel(SerialPanel.VERT);
    SerialPanel bottomBar = new SerialPanel(SerialPanel.VERT);
    s.add(topBar);
    s.add(bottomBar);
    int colW = getColumnWidth();
    groupTitleParams = new Array();
    for(int i=0;i<getVisibleColumns();i++) {
      PrefSizePanel psp = new PrefSizePanel();
      psp.defineWidth(colW);
      Param p = new Param("");
      SerialPanel center = new SerialPanel(SerialPanel.VERT);      
      Label l = new Label(p);
      center.add(new Label(""), SerialPanel.RESIZABLE);
      center.add(l);
      center.add(new Label(""), SerialPanel.RESIZABLE);
      psp.setChild(new Panel3d(center, Graph3d.RAISED_TOOLBAR));
      groupTitleParams.add(p);
      topBar.add(psp);
      PrefSizePanel psp2 = new PrefSizePanel();
      psp2.defineWidth(colW);
      psp2.setChild(new Header(grid.getPropertiesManager()));
      bottomBar.add(psp2);
    }
    // headerCond is the component getHeader hands out, so only its child is swapped.
    if(headerCond.hasChild()) headerCond.removeChild();
    headerCond.setChild(s);
  }
}
